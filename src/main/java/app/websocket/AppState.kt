/*
 * Exposes the application context, a support check for the WebSocket component and a percentage
 * kept in 0 to 100.
 */
package app.websocket

import android.content.Context
import androidx.annotation.IntRange
import app.device2.AppInitializer
import support.ServiceChecker

object AppState {
    val context: Context
        get() = AppInitializer.getAppContext()

    val isSupported: Boolean
        get() {
            // Evaluated on every read, not cached.
            return checkSupported(context)
        }

    @IntRange(from = 0, to = 100)
    var percent: Int = 1
        private set

    fun checkSupported(context: Context): Boolean {
        return ServiceChecker.isSupported(context)
    }
}
