/*
 * Starts MainActivity under StartApp.Runner and talks to its Flutter engine through Dart, checking
 * the ongoing-notification channel. The tests cover the notification channel and the providers run
 * at start. They also cover notification 98 with its four counts, quiet updates, and the un-login
 * layout. Finally, notification taps reach Dart as FLUTTER_VIEW_* calls on cold and warm starts.
 * `start` builds from the launch intent, optionally replacing its action, and wraps the engine in
 * Dart after `create`. It then starts and resumes the activity and lets Dart idle.
 */
package com.prinevo.assitantx.supplier

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.prinevo.adkx.app.PuPuApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Dart
import start.StartApp

@RunWith(StartApp.Runner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val channel = "com.prinevo.plugins/OngoingNotificationManager"

    /**
     * A null action keeps the launch intent's own; Dart wraps the engine only after `create`,
     * which is when the engine exists.
     */
    private fun start(action: String? = null) =
        Robolectric.buildActivity(MainActivity::class.java,
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!.also { it.action = action ?: it.action })
            .create().let { it to Dart(it.get().flutterEngine!!) }.also { it.first.start().resume(); it.second.idle() }

    @Test
    fun startsWithEngineAndNotificationChannel() {
        val (controller, _) = start()
        assertNotNull(controller.get().flutterEngine)
        assertNotNull(manager.getNotificationChannel("supplier_ongoing_notification"))
    }

    @Test
    fun theManifestsProvidersRunAtProcessStart() {
        start()
        // The manifest's provider has captured the application context.
        assertSame(context, PuPuApplication.pupuApplicationContext)
        // Process lifecycle tracking is running, at least CREATED.
        assertTrue(ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED))
    }

    @Test
    fun notifyShowsTheFourCounts() {
        val (_, dart) = start()
        val counts = mapOf("order_confirm_count" to 1, "un_read_notice_count" to 2,
            "today_customer_complain_count" to 3, "punish_count" to 4)
        assertEquals("success", dart.invoke(channel, "NATIVE_NOTIFICATION_NOTIFY", counts).kind)
        // Notification id 98 is shared by both notify methods.
        val notification = shadowOf(manager).getNotification(98)
        // Masks the ongoing flag out of the notification's flags.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags and Notification.FLAG_ONGOING_EVENT)
        // Inflates the expanded view to read its texts.
        val view = notification.bigContentView.apply(context, null)
        // The counts map onto order, notice, complaint and fines, in that order.
        assertEquals(listOf("1", "2", "3", "4"), listOf(R.id.tv_order, R.id.tv_notice, R.id.tv_complaint, R.id.tv_fines)
            .map { view.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun theOngoingNotificationIsSilentOnUpdates() {
        val (_, dart) = start()
        // The channel has no sound.
        assertNull(manager.getNotificationChannel("supplier_ongoing_notification").sound)
        dart.invoke(channel, "NATIVE_NOTIFICATION_NOTIFY", mapOf("order_confirm_count" to 1))
        dart.invoke(channel, "NATIVE_NOTIFICATION_NOTIFY", mapOf("order_confirm_count" to 2))
        val notification = shadowOf(manager).getNotification(98)
        // Updates of the same notification alert only once.
        assertEquals(Notification.FLAG_ONLY_ALERT_ONCE, notification.flags and Notification.FLAG_ONLY_ALERT_ONCE)
    }

    @Test
    fun notifyUnLoginShowsTheLoginNotification() {
        val (_, dart) = start()
        assertEquals("success", dart.invoke(channel, "NATIVE_NOTIFICATION_NOTIFY_UN_LOGIN").kind)
        // The un-login call reuses id 98 with the un-login layout.
        assertEquals(R.layout.layout_notification_unlogin, shadowOf(manager).getNotification(98).contentView.layoutId)
        assertEquals("notImplemented", dart.invoke(channel, "other").kind)
    }

    @Test
    fun notificationTapsReachDartOnColdAndWarmStart() {
        // A cold start carrying ACTION_ORDER.
        val (controller, dart) = start("ACTION_ORDER")
        for (action in listOf("ACTION_NOTICE", "ACTION_COMPLAINT", "ACTION_FINES", "ACTION_HOME", "OTHER")) {
            // Warm starts through `newIntent`; "OTHER" must produce no call.
            controller.newIntent(Intent(action))
        }
        dart.idle()
        // Five calls in order, the cold start's first; "OTHER" is dropped.
        assertEquals(listOf("FLUTTER_VIEW_ORDER", "FLUTTER_VIEW_NOTICE", "FLUTTER_VIEW_COMPLAINT", "FLUTTER_VIEW_FINES", "FLUTTER_VIEW_HOME"),
            dart.callsTo(channel).map { it.method })
    }
}
