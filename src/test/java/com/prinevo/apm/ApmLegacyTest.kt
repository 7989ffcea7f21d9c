package com.prinevo.apm

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApmLegacyTest {

    @Test
    fun theManifestsProviderKeepsTheAppContextAtStart() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.resolveContentProvider("com.prinevo.assitantx.supplier.apmInitProvider", 0)!!
        Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider::class.java))
        assertSame(app, APMInitProvider.appContext)
    }
}
