package debug

import android.util.Log

/** The network plugin's debug log: the message is built and printed only while [DebugSwitch] is on. */
object DebugLogger {
    fun log(message: () -> String) {
        if (DebugSwitch.isEnabled) {
            Log.d("PlutterNetwork", message())
        }
    }
}
