/*
 * Bridges a CallbackInvoker subscription to TopicRegistrar: invoke wraps the listener in a
 * ListenerAdapter, subscribes it for the topic and event, and returns the adapter as the handle.
 */
package flutter.logging

import app.bridge.CallbackInvoker
import com.prinevo.websocket.api.pkg.basic.PuPuEmptyPackage
import app.ws.dispatch.DataPackageHandler
import app.websocket.topic.TopicRegistrar

class WebSocketSubscriber : CallbackInvoker {
    override operator fun invoke(topic: String, event: String, eventListener: CallbackInvoker.ResultListener): Any {
        val listener = ListenerAdapter(eventListener)
        TopicRegistrar.subscribe(topic, event, listener)
        return listener
    }

    private class ListenerAdapter(private val eventListener: CallbackInvoker.ResultListener) : DataPackageHandler<PuPuEmptyPackage>() {
        override fun handle(emptyPackage: PuPuEmptyPackage?) {
            // The package carries no payload, so the listener always gets null; only the arrival
            // of the event is passed on.
            eventListener.onResult(null)
        }
    }
}
