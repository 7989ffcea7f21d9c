/*
 * Registers with the MiPushClient SDK and then replays a notification click that was saved
 * earlier. reportClickedMessage reads a JSON string stored under "push_message" in PushStore and
 * parses it with Gson into a PushMessage. It dispatches the message as NotificationMessageClicked
 * and then removes the key, so the same click is not reported again.
 */
package app.push3

import android.content.Context
import app.push2.PushMessage
import app.pushapi.PushManager
import app.push.PushDispatcher
import app.push.PushEvent
import app.push.PushStore
import com.google.gson.Gson
import com.xiaomi.mipush.sdk.MiPushClient

class MiPushRegistrar : PushManager {
    override fun register(context: Context, appId: String, appKey: String) {
        registerPush(context, appId, appKey)
    }

    private fun registerPush(context: Context, appId: String, appKey: String) {
        MiPushClient.registerPush(context, appId, appKey)
        // The replay runs right after each register call.
        reportClickedMessage(context)
    }

    fun reportClickedMessage(context: Context) {
        val store = PushStore.getInstance(context)
        val messageStr = store.getString("push_message")
        if (messageStr != null && !messageStr.isEmpty()) {
            val gson = Gson()
            val message = gson.fromJson<PushMessage>(messageStr, PushMessage::class.java)
            PushDispatcher.dispatchMessage(context, PushEvent.NotificationMessageClicked, message)
            if (!messageStr.isEmpty()) {
                store.remove("push_message")
            }
        }
    }
}
