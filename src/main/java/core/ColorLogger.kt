package core

import app.logging2.LogSdk
import com.prinevo.logging.common.enums.LogLevel

/**
 * Writes the plugin's log lines through the log SDK's appender; before init they are dropped.
 * Colour logs are written only while colour logging is on, and only for the colour-log tags.
 */
object ColorLogger {
    fun log(level: LogLevel, tag: String?, message: String?) {
        LogSdk.appender?.log(level.level, tag, message)
    }

    fun colorLog(level: LogLevel, tag: String?, message: String?) {
        if (LogSdk.config?.colorLogEnable != true) return
        LogSdk.appender?.colorLog(level.level, tag, message)
    }
}
