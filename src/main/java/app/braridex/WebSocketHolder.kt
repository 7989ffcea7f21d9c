/*
 * Holds the process's Application and one lazily created WebSocketDebugger shared by all callers.
 */
package app.braridex

import android.app.Application

class WebSocketHolder {
    companion object {
        internal lateinit var application: Application
        private val debuggerLazy = lazy { WebSocketDebugger() }
        val debugger by debuggerLazy
    }
}
