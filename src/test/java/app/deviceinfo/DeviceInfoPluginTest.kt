/*
 * Exercises the plutter_device_info channel and the SerialNumber and DeviceInfo2 helpers behind
 * it. Each test fakes the device by writing Settings.Secure entries, writing Build.BRAND by
 * reflection and setting vendor system properties. The getters are expected to prefer the vendor
 * property that matches the brand and to fall back to the settings. getDeviceId is expected to
 * answer from a cache file once caching has started.
 */
package app.deviceinfo

import android.Manifest
import android.os.Build
import android.provider.Settings
import app.context.ContextProvider
import app.device.SerialNumber
import app.device2.DeviceInfo2
import com.prinevo.assitantx.supplier.MainActivity
import java.io.DataInputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import start.Dart

@RunWith(RobolectricTestRunner::class)
class DeviceInfoPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val channel = "plutter_device_info"

    private fun start(): Dart {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).create().get()
        return Dart(activity.flutterEngine!!)
    }

    /**
     * Build.BRAND cannot be assigned from code, so the test writes the static field by reflection.
     */
    private fun brand(name: String) = ReflectionHelpers.setStaticField(Build::class.java, "BRAND", name)

    /**
     * Fails the test unless the call answers success, then gives the reply's value.
     */
    private fun Dart.value(method: String) = invoke(channel, method).also { assertEquals("success", it.kind) }.value

    @After
    fun clearVendorValues() {
        // System properties outlive a test, so each vendor value set below is cleared here.
        listOf("sunmi.deviceInfo", "seuic.sn", "urovo.deviceId").forEach { System.clearProperty(it) }
    }

    @Test
    fun gettersAnswerFromTheDevice() {
        val dart = start()
        val resolver = ContextProvider.getContext()!!.contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")
        // With PP_IMEI set, getIMEI answers it without the phone permission that the next test has
        // to grant.
        Settings.Secure.putString(resolver, "PP_IMEI", "861234567890123")
        brand("SUNMI")
        // The vendor answer is a JSON object; getSerialNumber reads its sn and getMacAddress its
        // mac.
        System.setProperty("sunmi.deviceInfo", """{"sn":"V2S0001","mac":"02:1A:2B:3C:4D:5E"}""")
        assertEquals("861234567890123", dart.value("getIMEI"))
        assertEquals("a1b2c3d4e5f60789", dart.value("getAndroidId"))
        assertEquals("V2S0001", dart.value("getSerialNumber"))
        assertEquals("02:1A:2B:3C:4D:5E", dart.value("getMacAddress"))
        assertEquals("notImplemented", dart.invoke(channel, "other").kind)
    }

    @Test
    fun imeiNeedsThePhonePermissionAndSunmiMacTheDeviceInfo() {
        val dart = start()
        brand("google")
        // With neither READ_PHONE_STATE nor PP_IMEI, the IMEI is null, and granting the permission
        // turns it into an empty string.
        assertNull(dart.value("getIMEI"))
        shadowOf(ContextProvider.getContext() as android.app.Application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // above Android P the IMEI is not readable: ""
        assertEquals("", dart.value("getIMEI"))
        // a Sunmi device without device info
        brand("sunmi")
        assertNull(dart.value("getMacAddress"))
    }

    @Test
    fun serialTriesTheVendorThenTheSettings() {
        val context = ContextProvider.getContext()!!
        brand("urovo")
        // A vendor id of UNKNOWN counts as none, so the PP_SN setting is used; a real vendor id
        // set next takes precedence over the setting.
        System.setProperty("urovo.deviceId", "UNKNOWN")
        Settings.Secure.putString(context.contentResolver, "PP_SN", "PPSN-9")
        assertEquals("PPSN-9", SerialNumber.getSerialNumber(context))
        System.setProperty("urovo.deviceId", "UROVO-7")
        assertEquals("UROVO-7", SerialNumber.getSerialNumber(context))
        brand("autoid")
        System.setProperty("seuic.sn", "AUTOID-3")
        // This brand's serial comes from a system property, so no Context is needed and null is
        // accepted.
        assertEquals("AUTOID-3", SerialNumber.getSerialNumber(null))
        // a Sunmi answer without "sn" is kept as ""
        brand("sunmi")
        System.setProperty("sunmi.deviceInfo", "{}")
        assertEquals("", SerialNumber.getSerialNumber(context))
    }

    @Test
    fun deviceInfo2ReadsTheAndroidIdFromTheSecureTable() {
        val context = ContextProvider.getContext()!!
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "0f1e2d3c4b5a6978")
        // DeviceInfo2 is switched on only around the read, and the finally block switches it off
        // again.
        DeviceInfo2.setEnabled(true)
        try {
            assertEquals("0f1e2d3c4b5a6978", DeviceInfo2.getAndroidId(context))
        } finally {
            DeviceInfo2.setEnabled(false)
        }
    }

    @Test
    fun deviceIdIsKeptOnceCachingStartsAndMadeAgainAfterClear() {
        val dart = start()
        val context = ContextProvider.getContext()!!
        // getDeviceId writes this file only after startCacheDeviceId has been called.
        val idFile = File(context.filesDir, "deviceId")
        // no serial, no vendor id, no IMEI: the device-wide id of the system settings
        val deviceWide = dart.value("getDeviceId") as String
        assertEquals(32, deviceWide.length)
        assertEquals(deviceWide, Settings.System.getString(context.contentResolver, "pp_mall_device_id"))
        // the vendor chain comes first
        brand("seuic")
        System.setProperty("seuic.sn", "SEUIC-0042")
        assertEquals("SEUIC-0042", dart.value("getDeviceId"))
        // Before caching starts, answering the vendor id leaves no file behind.
        assertFalse(idFile.exists())
        assertNull(dart.value("startCacheDeviceId"))
        assertEquals("SEUIC-0042", dart.value("getDeviceId"))
        // The file holds the id in DataOutputStream UTF form: a two-byte length followed by the
        // bytes.
        assertEquals("SEUIC-0042", DataInputStream(idFile.inputStream()).use { it.readUTF() })
        // the saved id wins over what the device says now
        idFile.writeBytes(byteArrayOf(0, 5) + "saved".toByteArray())
        assertEquals("saved", dart.value("getDeviceId"))
        // Clearing deletes the file. Caching is still on, so the next getDeviceId asks the device
        // again and writes the file anew.
        assertNull(dart.value("clearCacheDeviceId"))
        assertFalse(idFile.exists())
        assertEquals("SEUIC-0042", dart.value("getDeviceId"))
        assertTrue(idFile.exists())
    }
}
