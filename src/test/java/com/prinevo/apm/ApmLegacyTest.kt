/*
 * Checks older APM pieces. The provider registered under the app's APM authority keeps the
 * application context. The V2 report envelope takes the SDK's app id, the device id, the event
 * kind, a report id and the current time. ThrowableInfo chooses which cause to record and walks a
 * cause chain without looping on a cycle.
 */
package com.prinevo.apm

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.prinevo.apm.core.send.APMV2ReportReqVo
import com.prinevo.apm.model.info.ThrowableInfo
import com.prinevo.apm.modelv2.context.ApmV2Error
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.apis.config.APMInfoConfig
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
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
        // Looks the provider class up from the manifest by its authority, so the test runs
        // whichever class the manifest names.
        val info = app.packageManager.resolveContentProvider("com.prinevo.assitantx.supplier.apmInitProvider", 0)!!
        Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider::class.java))
        assertSame(app, APMInitProvider.appContext)
    }

    @Test
    fun theV2EnvelopeTakesTheSdksAppIdDeviceAndClock() {
        APM.mainConfig.appId = "supplier-app"
        APMInfoConfig.deviceId = "device-1"
        val before = System.currentTimeMillis()
        // `withSendSetting("error")` fills the envelope fields checked below.
        val pack = APMV2ReportReqVo<ApmV2Error>().apply { setContext(ApmV2Error()) }.withSendSetting("error")
        val json = JsonParser.parseString(Gson().toJson(pack)).asJsonObject
        assertEquals("supplier-app", json["app_id"].asString)
        assertEquals("device-1", json["who"].asString)
        assertEquals("error", json["what"].asString)
        // Only the length of the report id is checked.
        assertEquals(36, json["report_id"].asString.length)
        // "when" is in milliseconds and not earlier than the start of the test.
        assertTrue(json["when"].asLong >= before)
        assertTrue(json.has("context"))
    }

    /**
     * Gives each throwable a one-frame stack in the given class, so prefix matching has a known
     * frame.
     */
    private fun thrown(t: Throwable, className: String) =
        t.apply { stackTrace = arrayOf(StackTraceElement(className, "run", "X.java", 1)) }

    @Test
    fun theCauseFromTheAppsOwnCodeIsRecorded() {
        // Frames whose class starts with this prefix count as the app's own code.
        APM.mainConfig.prefixFocusTrace = "com.prinevo."
        val app = thrown(IOException("disk"), "com.prinevo.store.Saver")
        val lib = thrown(IllegalStateException("lib", app), "okhttp3.Call")
        val top = thrown(RuntimeException("wrap", lib), "java.lang.Thread")
        // The chain is RuntimeException, then IllegalStateException, then IOException; only the
        // IOException's frame has the prefix, so it is recorded.
        val info = ThrowableInfo().apply { loadCause2(top) }
        assertEquals("java.io.IOException", info.throwableName)
        assertEquals("disk", info.message)
        assertEquals("com.prinevo.store.Saver", info.stackTraceList[0].className)

        // no cause from the app: the first cause stands
        val other = ThrowableInfo().apply { loadCause2(thrown(RuntimeException("w", thrown(Error("e"), "a.B")), "c.D")) }
        assertEquals("java.lang.Error", other.throwableName)
    }

    @Test
    fun theFullInfoFollowsCausesAndStopsAtACycle() {
        val a = thrown(RuntimeException("a"), "x.A")
        val b = thrown(IllegalStateException("b"), "x.B")
        // With the next line this forms the cycle a → b → a.
        a.initCause(b)
        b.initCause(a)
        val info = ThrowableInfo().apply { load(a, true) }
        // Each throwable appears once, the second as "Caused by"; the walk stops when a comes
        // round again.
        assertEquals(listOf("java.lang.RuntimeException: a", "Caused by: java.lang.IllegalStateException: b"), info.fullMessages)
        assertEquals(2, info.fullStackTraceLists.size)
    }
}
