/*
 * Writes log messages through the xlog library, which the constructor sets up from a LogConfig.
 * The constructor keeps the flow-control settings only when they are usable, records a wall-clock
 * offset, loads the native libraries and opens xlog. writeLog filters by level, splits long
 * messages into chunks and passes each to printLog. It then counts the call once in
 * checkFlowControl, whose window state is held in windowStartTime and eventInWindow.
 */
package app.logging2

import android.os.SystemClock
import com.prinevo.logging.common.enums.LogLevel
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import logging.config.BaseAppender
import logging.config.FlowControl
import logging.config.LogConfig

class XlogAppender(config: LogConfig) : BaseAppender(
    enabled = config.isFileLogEnabled,
    level = config.logLevel.level,
    printToConsole = config.isConsoleLogEnabled,
    allowedTags = config.allowedTags,
) {
    private var flowControl: FlowControl? = null
    private var windowStartTime = 0L
    private var eventInWindow = 0
    private var timeOffset = 0L

    init {
        val fc = config.formatter
        // Flow control is turned off unless both windowMillis and maxCount are positive; a zero in
        // either would make every window meaningless.
        flowControl = if (fc != null && fc.windowMillis > 0 && fc.maxCount > 0) {
            fc
        } else {
            null
        }

        // Offset between wall-clock time and elapsed realtime, used to report flow-limit windows
        timeOffset =
            max(System.currentTimeMillis() - SystemClock.elapsedRealtime(), 0)

        // The native libraries are loaded before any Xlog call below.
        loadNativeLibs()

        // xlog's console is the appender's logcat output, so the console setting opens it.
        Xlog.setConsoleLogOpen(printToConsole)
        Xlog.setMaxAliveTime(30 * 24 * 60 * 60) // 30天
        Xlog.setMaxFileSize(config.logFileMaxSizeInBytes)
        Log.setLogImp(Xlog())

        Xlog.open(
            false,
            0,
            0,
            "",
            config.logDirPath,
            config.logFileNamePrefix,
            config.logPubKey,
        )
    }

    /**
     * The first 13 characters of a UUID string are 8 hex digits, a hyphen and 4 hex digits, so the
     * tag suffix is 12 hex digits.
     */
    private fun randomTag(): String =
        UUID.randomUUID().toString().substring(0, 13).replace("-", "")

    private fun loadNativeLibs() {
        System.loadLibrary("c++_shared")
        System.loadLibrary("marsxlog")
    }

    private fun printLog(level: Int, tag: String, msg: String) {
        // Only these four levels reach xlog. Any other level that passes writeLog's range check
        // prints nothing but is still counted by checkFlowControl.
        if (level == LogLevel.VERBOSE.level) {
            Log.v(tag, msg)
        } else if (level == LogLevel.INFO.level) {
            Log.i(tag, msg)
        } else if (level == LogLevel.WARN.level) {
            Log.w(tag, msg)
        } else if (level == LogLevel.ERROR.level) {
            Log.e(tag, msg)
        }
    }

    // Counts log events per time window and reports when the count exceeds the limit
    private fun checkFlowControl() {
        val fc = flowControl ?: return
        val now = SystemClock.elapsedRealtime()
        // A windowStartTime of 0 means no window is open. With windowMillis 1000 and maxCount 3,
        // events at elapsed times 100, 200, 300 and 400 bring the count to 4 at 400. That triggers
        // onFlowLimit(100 + offset, 400 + offset, 4).
        if (windowStartTime == 0L || now - windowStartTime > fc.windowMillis) {
            windowStartTime = now
            eventInWindow = 1
        } else {
            eventInWindow += 1
            if (eventInWindow > fc.maxCount) {
                fc.onFlowLimit(
                    windowStartTime + timeOffset,
                    now + timeOffset,
                    eventInWindow
                )
                // Resetting to the no-window state means the next event opens a fresh window with
                // a count of 1, so each window is reported at most once.
                windowStartTime = 0
                eventInWindow = 0
            }
        }
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun writeLog(level: Int, tag: String?, msg: String?) {
        // Both bounds are exclusive, so the ALL and NONE levels themselves are never written.
        if (level > LogLevel.ALL.level && level < LogLevel.NONE.level) {
            val current = msg ?: ""
            val curLength = current.length
            val chunkSize = 5418

            // Long messages are split into chunks sharing a tag with a random suffix
            if (curLength > chunkSize) {
                // A null tag becomes empty, so the chunk tag is "/" followed by the random suffix.
                val realTag = (tag ?: "") + "/" + randomTag()
                var index = 0
                while (index < curLength) {
                    do {
                        val maxLength = min(curLength, index + chunkSize)
                        printLog(level, realTag, current.substring(index, maxLength))
                        index = maxLength
                    } while (index < curLength)
                }
            } else {
                printLog(level, tag ?: "", current)
            }
            // Called once per writeLog, so a message split into chunks counts as one event.
            checkFlowControl()
        }
    }

    override fun flush(sync: Boolean) {
        // When file logging is disabled, no flush reaches xlog.
        if (!isEnabled()) {
            return
        }
        Log.appenderFlush(sync)
    }
}
