/*
 * Checks, under Robolectric, that the running Application has started its bootstrap, its
 * initializer and its key-value store, and that these keep their identity when onCreate runs a
 * second time. The storage tests write through MmkvInitializer.storage, whose scoped puts and gets
 * are expected to land in one merged file. ScopeMigrator.mergeScopeSet is expected to copy an
 * older MMKV instance once, guarded by a flag. The content provider registered under the app's
 * authority is expected to set up SunmiSdk for one brand only.
 */
package com.prinevo.assitantx.supplier

import android.os.Build
import app.bootstrap.Bootstrap
import app.context.ContextProvider
import app.device2.AppInitializer
import app.device2.MmkvInitializer
import app.util.ReportHeaderKeys
import com.prinevo.device_info.SunmiContentProvider
import com.tencent.mmkv.MMKV
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import storage.kv.ScopeMigrator
import storage.kv.ScopeRegistry
import sunmi.SunmiSdk

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    /**
     * Robolectric creates the Application from the manifest and runs its onCreate before each
     * test, so the startup work is already done when a test body runs.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read once per test instance, so the second-start check can compare it by identity and show
     * that onCreate does not replace the store.
     */
    private val storage = MmkvInitializer.storage

    @Test
    fun startRunsBootstrapAndInitializerOnce() {
        assertTrue(app is MainApplication)
        assertTrue(Bootstrap.isInitialized() && AppInitializer.isInitialized())
        assertEquals("X-Acme-Signature-Version", ReportHeaderKeys.header1)
        // The merge flag is already set after start, so startup has already run the scope merge.
        assertTrue(storage.getBoolean(ScopeRegistry.mergeFlagKey, false))
        val first = ContextProvider.getContext()
        assertNotNull(first)
        // a second start keeps the first Application and store
        app.onCreate()
        assertSame(first, ContextProvider.getContext())
        assertSame(storage, MmkvInitializer.storage)
    }

    @Test
    fun storeKeepsValuesPerScopeOnDisk() {
        storage.putString("cart", "id", "c-1")
        storage.putString("order", "id", "o-2")
        // 1L shl 40 lies beyond Int range, so this round trip fails if the value is narrowed to 32
        // bits anywhere.
        storage.putLong("order", "time", 1L shl 40)
        assertEquals("c-1", storage.getString("cart", "id", null))
        assertEquals("o-2", storage.getString("order", "id", null))
        assertEquals(1L shl 40, storage.getLong("order", "time", 0L))
        // A key that was never written returns the supplied default, here 7.
        assertEquals(7, storage.getInt("order", "missing", 7))
        assertFalse(storage.containsKey("cart", "time"))
        // merged into the default scope, keys prefixed with the scope
        val merged = File(MMKV.getRootDir(), ScopeRegistry.defaultScope)
        // ISO-8859-1 maps every byte to exactly one char, so the raw file can be searched as text
        // without decoding errors.
        assertTrue(merged.readBytes().toString(Charsets.ISO_8859_1).contains("cart_id"))
    }

    @Test
    fun scopeMergeCopiesOldScopesOnce() {
        // Clearing the flag lets mergeScopeSet run again; the end of this test shows that a set
        // flag makes the merge skip.
        storage.putBoolean(ScopeRegistry.mergeFlagKey, false)
        // Each encode uses a different value type, so the copy is checked for int, long, float,
        // double and string.
        MMKV.mmkvWithID("old_prefs").apply {
            encode("count", 7)
            encode("big", 1L shl 40)
            encode("ratio", 0.5f)
            encode("pi", 3.14159)
            encode("name", "x")
        }
        ScopeMigrator.mergeScopeSet()
        assertEquals(7, storage.getInt("old_prefs", "count", 0))
        assertEquals(1L shl 40, storage.getLong("old_prefs", "big", 0L))
        assertEquals("x", storage.getString("old_prefs", "name", null))
        // The float and double entries are checked only for presence.
        assertTrue(storage.containsKey("old_prefs", "ratio") && storage.containsKey("old_prefs", "pi"))
        assertTrue(storage.getBoolean(ScopeRegistry.mergeFlagKey, false))
        // This key is written after the flag is set, so the second merge must leave it behind: the
        // copy runs once, not on every call.
        MMKV.mmkvWithID("old_prefs").encode("late", 1)
        ScopeMigrator.mergeScopeSet()
        assertFalse(storage.containsKey("old_prefs", "late"))
    }

    @Test
    fun sunmiProviderInitialisesTheSdkOnSunmiOnly() {
        val authority = "com.prinevo.assitantx.supplier.sunmi.provider"
        // The manifest must map this authority to SunmiContentProvider, or the !! throws.
        assertEquals(SunmiContentProvider::class.java.name, app.packageManager.resolveContentProvider(authority, 0)!!.name)
        // Build.BRAND is a static final field; ReflectionHelpers overwrites it so that each
        // provider create sees the chosen brand.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "google")
        // create(authority) runs the provider's onCreate; with this brand the SDK is expected to
        // get no context.
        Robolectric.buildContentProvider(SunmiContentProvider::class.java).create(authority)
        assertNull(SunmiSdk.getInstance().context)
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "SUNMI")
        Robolectric.buildContentProvider(SunmiContentProvider::class.java).create(authority)
        assertNotNull(SunmiSdk.getInstance().context)
    }
}
