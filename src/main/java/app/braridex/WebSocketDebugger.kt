package app.braridex

import com.prinevo.websocket.api.PuPuWebSocketContentStatistics
import websocket.WebSocketContentManager

class WebSocketDebugger {
    fun initStatistics() {
        WebSocketContentManager.also {
            // The subscriber stays registered only while init runs.
            val subscriber = PuPuWebSocketContentStatistics
            it.register(subscriber)
            subscriber.init()
            it.unregister(subscriber)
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
