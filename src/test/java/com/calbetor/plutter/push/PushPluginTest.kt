/*
 * Starts the app's main activity under Robolectric and wraps its Flutter engine in Dart, which
 * invokes the push channel and records the calls the plugin makes back. Push broadcasts go to the
 * manifest's receivers, and the main looper is drained so each event reaches the channel before it
 * is read. The foreground state and the cleared PushDispatcher listener set up a click that
 * arrives with no listener. The last two tests call PushMessageParser directly.
 */
package com.calbetor.plutter.push

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.content.Intent
import app.push.PushDispatcher
import app.push2.PushMessageParser
import com.google.gson.Gson
import com.prinevo.assitantx.supplier.MainActivity
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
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
class PushPluginTest {
    private val context = RuntimeEnvironment.getApplication()
    private val channel = "com.calbetor.plutter/push"
    /**
     * Both keys initPush needs; dropping one gives the Missing parameter error below.
     */
    private val keys = mapOf("androidMiAppId" to "2882303761", "androidMiAppKey" to "5601234")
    /**
     * The value entry is a JSON string whose parm, message_push_task_id and id reach Dart as
     * param, taskId and linkId.
     */
    private val extra = mapOf("type" to "order", "destination" to "/order", "biz_msg_id" to "b1",
        "value" to """{"parm":"p1","message_push_task_id":"t1","id":"l1"}""")

    private fun start() = Robolectric.buildActivity(MainActivity::class.java,
        context.packageManager.getLaunchIntentForPackage(context.packageName)).setup()
        .let { Dart(it.get().flutterEngine!!) }

    /** The push service's broadcast, as the system delivers it to the manifest's receiver. */
    private fun deliver(action: String, notified: Boolean, title: String = "Order") {
        // Setting the package keeps the broadcast to this app's receivers, and idling the main
        // looper runs the receiver before deliver returns.
        context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
            MiPushMessage(title, "A new order", extra, notified)))
        shadowOf(context.mainLooper).idle()
    }

    private fun events(dart: Dart) = dart.callsTo(channel).map { it.argument<String>("type") to it.argument<String>("params") }

    /**
     * Reports this process as the only one running, with foreground or cached importance.
     */
    private fun setInForeground(foreground: Boolean) {
        shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(
            RunningAppProcessInfo(context.packageName, android.os.Process.myPid(), null).apply {
                importance = if (foreground) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
            }))
    }

    @Test
    fun initPushRegistersAndTheRegIdReachesDart() {
        val dart = start()
        assertEquals("success", dart.invoke(channel, "initPush", keys).kind)
        dart.idle()
        val (type, params) = events(dart).single()
        assertEquals("ReceiveRegisterResult", type)
        assertEquals(36, (Gson().fromJson(params, Map::class.java)["regid"] as String).length)

        val missing = dart.invoke(channel, "initPush", mapOf("androidMiAppId" to "2882303761"))
        assertEquals("error" to "Missing parameter", missing.kind to missing.code)
        // 2882303761 is above Int's maximum of 2147483647, so this literal is a Long and replaces
        // the String id.
        val wrongType = dart.invoke(channel, "initPush", keys + ("androidMiAppId" to 2882303761))
        assertEquals("error" to "ClassCastException", wrongType.kind to wrongType.code)
        assertEquals("notImplemented", dart.invoke(channel, "other").kind)
    }

    @Test
    fun messagesReachDartWithTheirType() {
        val dart = start()
        setInForeground(true)
        // The action and the notified flag pick the type: a received message that isn't notified
        // is pass-through, an arrived one is a notification arrival, and a received notified one
        // is a click.
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, false, "Pass")
        deliver(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, true, "Arrived")
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, true, "Clicked")
        dart.idle()
        val events = events(dart)
        assertEquals(listOf("ReceivePassThroughMessage", "NotificationMessageArrived", "NotificationMessageClicked"), events.map { it.first })
        val clicked = Gson().fromJson(events[2].second, Map::class.java)
        // Title and description come from the message itself. The rest are extras under new names,
        // with param, taskId and linkId read out of the value JSON.
        assertEquals(mapOf("title" to "Clicked", "content" to "A new order", "linkType" to "order", "destination" to "/order",
            "biz_msg_id" to "b1", "param" to "p1", "taskId" to "t1", "linkId" to "l1"), clicked)
    }

    @Test
    fun aClickWithNoListenerIsReplayedOnceAtTheNextRegistration() {
        // With no listener and a background process, the click that follows has nowhere to go when
        // it arrives.
        PushDispatcher.clearPushListener()
        setInForeground(false)
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, true, "Clicked")
        val dart = start()
        dart.invoke(channel, "initPush", keys)
        dart.invoke(channel, "initPush", keys)
        dart.idle()
        val types = events(dart).map { it.first }
        // The held click comes before both register results, and only once, though initPush ran
        // twice.
        assertEquals(listOf("NotificationMessageClicked", "ReceiveRegisterResult", "ReceiveRegisterResult"), types)
    }

    @Test
    fun parserReadsThePayloadAndSkipsABadValue() {
        // pass_through, body and type come back as passThrough, content and linkType, and the
        // value JSON fills param, taskId and linkId.
        val message = PushMessageParser.parseMessage(mapOf("action" to "open", "pass_through" to "0", "id" to "m1",
            "style" to "1", "title" to "T", "body" to "B") + extra)!!
        assertEquals(listOf("open", "0", "m1", "b1", "order", "/order", "1", "T", "B", "p1", "t1", "l1"),
            with(message) { listOf(action, passThrough, id, bizMsgId, linkType, destination, style, title, content, param, taskId, linkId) })
        // A value that isn't JSON leaves the three value fields null but the title is still read.
        // A null map gives null.
        val bad = PushMessageParser.parseMessage(mapOf("title" to "T", "value" to "{not json"))!!
        assertEquals(listOf("T", null, null, null), listOf(bad.title, bad.param, bad.taskId, bad.linkId))
        assertNull(PushMessageParser.parseMessage(null))
    }

    @Test
    fun parserReadsAValueWithANumber() {
        // Here message_push_task_id is a number; taskId isn't checked, only that the other fields
        // still come through.
        val message = PushMessageParser.parseMessage(mapOf("title" to "T",
            "value" to """{"parm":"p1","message_push_task_id":7,"id":"l1"}"""))!!
        assertEquals(listOf("T", "p1", "l1"), listOf(message.title, message.param, message.linkId))
    }
}
