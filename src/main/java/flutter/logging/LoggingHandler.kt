/*
 * Handles "log" and "colorLog": each reads an integer level, a tag and a message, finds the
 * LogLevel with a matching level, and forwards them to ColorLogger.log or ColorLogger.colorLog.
 * Both answer success with null whether or not anything was logged; other names get
 * notImplemented.
 */
package flutter.logging

import android.content.Context
import com.prinevo.logging.common.enums.LogLevel
import core.ColorLogger
import io.flutter.plugin.common.MethodChannel

object LoggingHandler : CallHandler {
    override fun handleCall(
        context: Context,
        methodName: String,
        params: Map<String, Any?>,
        result: MethodChannel.Result
    ) {
        when {
            methodName == "log" -> {
                val logLevelValue = params["logLevel"] as? Int
                val tag = params["tag"] as? String
                val message = params["message"] as? String
                var logLevel: LogLevel? = null
                val values = LogLevel.values()
                // Linear search in declaration order; the first matching level wins. A missing or
                // non-Int logLevel leaves logLevelValue null.
                for (level in values) {
                    if (level.level == logLevelValue) {
                        logLevel = level
                        break
                    }
                }
                // An unmatched level is dropped silently, and the call still succeeds.
                if (logLevel == null) return result.success(null)
                // tag and message may be null here and are passed on as they are.
                ColorLogger.log(logLevel, tag, message)
                result.success(null)
            }
            methodName == "colorLog" -> {
                val logLevelValue = params["logLevel"] as? Int
                val tag = params["tag"] as? String
                val message = params["message"] as? String
                var logLevel: LogLevel? = null
                val values = LogLevel.values()
                for (level in values) {
                    if (level.level == logLevelValue ) {
                        logLevel = level
                        break
                    }
                }
                if (logLevel == null) return result.success(null)
                // Same lookup as "log"; only the ColorLogger method called differs.
                ColorLogger.colorLog( logLevel, tag, message)
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
