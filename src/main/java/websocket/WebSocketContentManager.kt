/*
 * Passes every sent or received long-connection text to each registered listener, in registration
 * order. Listeners may register or unregister from any thread, even during a notification, and a
 * running notification keeps the list it started with.
 */
package websocket

import listener.PuPuWebSocketContentListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands every text that goes over the long connection to the registered listeners.
 */
object WebSocketContentManager {
    private val listeners = CopyOnWriteArrayList<PuPuWebSocketContentListener>()

    fun register(listener: PuPuWebSocketContentListener) {
        // Registering the same listener twice keeps one entry, so it is told only once.
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: PuPuWebSocketContentListener) {
        listeners.remove(listener)
    }

    fun notifySend(content: String, channel: String, isReWrite: Boolean) {
        listeners.forEach { it.onSendPuPuWebSocketContent(content, channel, isReWrite) }
    }

    fun notifyReceive(content: String, channel: String) {
        listeners.forEach { it.onReceivePuPuWebSocketContent(content, channel) }
    }
}
