package app.braridex

import com.prinevo.websocket.api.PuPuWebSocketContentStatistics
import websocket.WebSocketContentManager

class WebSocketDebugger {
    fun start() = initStatistics()

    fun initStatistics() {
        WebSocketContentManager.also {
            // Registered again on each start, so the counters follow the traffic from the reset on.
            val subscriber = PuPuWebSocketContentStatistics
            it.unregister(subscriber)
            it.register(subscriber)
            subscriber.init()
        }
    }

    companion object {
        // Whether the websocket debug module is on the classpath
        private val debugAvailable by lazy {
            // Class.forName throws when the class is absent, which yields false; lazy means the
            // lookup runs only once.
            try {
                Class.forName("com.prinevo.websocketdebug.WebSocketDebug")
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
