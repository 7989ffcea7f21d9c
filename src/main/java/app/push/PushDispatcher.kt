/*
 * Routes push events to a single registered listener and casts the body to the type each event
 * carries. It keeps a clicked message's JSON in PushStore until a click releases it. A listener
 * must be set with setPushListener before dispatchMessage has any effect.
 */
package app.push

import android.content.Context
import app.push2.PushMessage
import app.pushapi.PushManager

object PushDispatcher {

    private var pushListener: PushListener? = null

    /**
     * A new builder runs on every read, so each access yields a fresh PushOptions.
     */
    val options: PushOptions get() = PushOptionsBuilder().build()

    fun createOptions(): PushManager = options.pushManager

    /**
     * Keeps a clicked message under "push_message" until it is delivered.
     */
    fun saveMessage(context: Context, json: String) {
        PushStore.getInstance(context).put("push_message", json)
    }

    fun dispatchMessage(context: Context?, type: PushEvent, body: Any?) {
        // With no listener the event is dropped, not queued.
        val listener = pushListener ?: return
        when (type) {
            // A body of the wrong type for its event throws ClassCastException.
            PushEvent.NotificationMessageArrived -> listener.onNotificationMessageArrived(body as PushMessage)
            PushEvent.NotificationMessageClicked -> {
                // The stored click message is emitted before the listener hears of the click, and
                // only when a context is given.
                context?.let { PushStore.getInstance(it).emitClickMessage("push_message") }
                listener.onNotificationMessageClicked(body as PushMessage)
            }
            PushEvent.ReceivePassThroughMessage -> listener.onPassThroughMessageArrived(body as PushMessage)
            PushEvent.ReceiveRegisterResult -> listener.onRegisterResultArrived(body as String)
            PushEvent.ReceiveWebSocketMessage -> listener.onWebSocketMessageArrived(body as PushMessage)
            else -> {  }
        }
    }

    fun setPushListener(listener: PushListener) {
        // Replaces any earlier listener, since only one is held.
        this.pushListener = listener
    }

    fun clearPushListener() {
        this.pushListener = null
    }
}
