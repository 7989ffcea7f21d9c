/*
 * Drives the native router channel's launch method and its device getters from a created
 * MainActivity. launch is expected to start and stop LocationTrackingService for
 * "foreground_service", and to open a view intent for a URL action with the arguments as string
 * extras. It should start nothing for login_success, and answer NO_ACTIVITY on an engine with no
 * activity attached. The device getters must give the same replies as plutter_device_info.
 */
package app.garrania

import android.app.Application
import android.content.Intent
import android.provider.Settings
import com.prinevo.assitantx.supplier.MainActivity
import com.prinevo.plugins.service.LocationTrackingService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import start.Dart

@RunWith(RobolectricTestRunner::class)
class GarraNiaPluginTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val channel = "plugins.prinevo.com/native_router"

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).create()
        .let { it.get() to Dart(it.get().flutterEngine!!) }

    private fun launch(dart: Dart, action: String, arguments: Map<String, String> = emptyMap()) =
        dart.invoke(channel, "launch", mapOf("action" to action, "arguments" to arguments))

    @Test
    fun foregroundServiceStartsWithTitleAndStops() {
        val (_, dart) = start()
        assertEquals(true, launch(dart, "foreground_service", mapOf("start" to "true", "title" to "配送中")).value)
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationTrackingService::class.java.name, started.component!!.className)
        // The started intent is replayed into a built service so that its foreground notification
        // can be read.
        val service = Robolectric.buildService(LocationTrackingService::class.java, started).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(110, shadowOf(service).lastForegroundNotificationId)
        assertEquals("配送中", shadowOf(notification).contentTitle)
        // The small icon must be a drawable resource of the app.
        assertEquals("drawable", app.resources.getResourceTypeName(notification.smallIcon.resId))
        // the tap opens MainActivity, the activity that asked for tracking
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // Passing start "false" stops the same service.
        assertEquals(true, launch(dart, "foreground_service", mapOf("start" to "false")).value)
        assertEquals(LocationTrackingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun urlActionOpensViewWithExtrasAndNeedsAnActivity() {
        val (activity, dart) = start()
        assertEquals(true, launch(dart, "app://orders/1", mapOf("from" to "push")).value)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("app://orders/1", view.dataString)
        assertEquals("push", view.getStringExtra("from"))

        assertEquals(true, launch(dart, "login_success").value)
        // login_success still answers true but starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        // A bare engine with the plugins registered but no activity attached.
        val engine = FlutterEngine(app).also { GeneratedPluginRegistrant.registerWith(it) }
        val reply = launch(Dart(engine), "app://orders/1")
        assertEquals("error" to "NO_ACTIVITY", reply.kind to reply.code)
    }

    @Test
    fun deviceGettersAnswerAsPlutterDeviceInfoOnASeuicDevice() {
        // The brand and the property make the serial come from the vendor property; only the
        // property is cleared afterwards.
        ShadowBuild.setBrand("SEUIC")
        System.setProperty("seuic.sn", "SEUIC-0001")
        Settings.Secure.putString(app.contentResolver, "PP_IMEI", "860000000000001")
        try {
            val (_, dart) = start()
            assertEquals("SEUIC-0001", dart.invoke(channel, "getSerialNumber").value)
            for (method in listOf("getIMEI", "getSerialNumber", "getMacAddress")) {
                // Each getter's whole reply must equal what the device info channel answers.
                assertEquals(dart.invoke("plutter_device_info", method), dart.invoke(channel, method))
            }
            assertEquals("notImplemented", dart.invoke(channel, "other").kind)
        } finally {
            System.clearProperty("seuic.sn")
        }
    }
}
