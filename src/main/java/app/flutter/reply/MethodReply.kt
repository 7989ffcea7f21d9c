/*
 * Wraps a Flutter MethodChannel.Result so a handler can answer from any thread. Each reply is
 * posted to the main looper, and only the first call to success, error or notImplemented is
 * delivered; later calls are ignored.
 */
package app.flutter.reply

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MethodReply(private var result: MethodChannel.Result, private val call: MethodCall) {
    companion object {
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())
    }

    init {
        mainHandler.hasMessages(0)
    }

    fun getCall(): MethodCall = call

    /**
     * Set by the first reply method and never cleared, so the Result is answered at most once.
     */
    private var replied = false

    fun notImplemented() {
        if (replied) return
        replied = true
        // The Result is captured into a local before posting, so the posted block uses the Result
        // held at call time.
        val res = this.result
        mainHandler.post { res.notImplemented() }
    }

    fun success(result: Any?) {
        if (replied) return
        replied = true
        val res = this.result
        mainHandler.post {
            // An IllegalStateException from success is swallowed; error and notImplemented are
            // posted without that guard.
            try {
                res.success(result)
            } catch (e: IllegalStateException) {
                // ignored
            }
        }
    }

    fun error(errCode: String, errMsg: String? = null, errData: Any? = null) {
        if (replied) return
        replied = true
        val res = this.result
        mainHandler.post { res.error(errCode, errMsg, errData) }
    }
}
