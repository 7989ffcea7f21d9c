package app.garrania

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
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
        val service = Robolectric.buildService(LocationTrackingService::class.java, started).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(110, shadowOf(service).lastForegroundNotificationId)
        assertEquals("配送中", shadowOf(notification).contentTitle)
        assertEquals("drawable", app.resources.getResourceTypeName(notification.smallIcon.resId))
        // the tap opens MainActivity, the activity that asked for tracking
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)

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
        assertNull(shadowOf(activity).nextStartedActivity)

        val engine = FlutterEngine(app).also { GeneratedPluginRegistrant.registerWith(it) }
        val reply = launch(Dart(engine), "app://orders/1")
        assertEquals("error" to "NO_ACTIVITY", reply.kind to reply.code)
    }

    @Test
    fun deviceInfoAnswersFromTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setImei("860000000000001")
        val (_, dart) = start()
        assertEquals("860000000000001", dart.invoke(channel, "getIMEI").value)
        assertEquals(android.os.Build.getSerial(), dart.invoke(channel, "getSerialNumber").value)
        assertEquals("success", dart.invoke(channel, "getMacAddress").kind)
        assertEquals("notImplemented", dart.invoke(channel, "other").kind)
    }
}
