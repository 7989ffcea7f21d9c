/*
 * Settings setters of the log SDK: directory, file name prefix, level, file size, console and
 * colour logging, and the disk cache strategy with its limits. LogManager builds on this
 * interface.
 */
package logging.config

import android.content.Context
import com.prinevo.logging.common.enums.DiskCacheStrategy

/** The log SDK's settings, made before [init], and what init builds from them. */
interface LogSdkApi {
    /**
     * Nullable, so callers reach it with ?., as LogController.flushLogFile does.
     */
    val appender: LogAppender?
    val config: LogConfig?
    fun init(context: Context, debug: Boolean, fileName: String?)
    fun setColorLogEnable(enable: Boolean)
    fun setColorLogTags(tags: List<String>?)
    fun setConsoleLogEnable(enable: Boolean)
    fun setLogDirPath(path: String?)
    fun setLogDiskCacheSpaceSize(bytes: Long?)
    fun setLogDiskCacheStrategy(strategy: DiskCacheStrategy)
    /**
     * The cache duration is in milliseconds, while the space size and file size are in bytes.
     */
    fun setLogDiskCacheTimeDuration(milliseconds: Long?)
    fun setLogFileMaxSize(bytes: Long)
    fun setLogFileNamePrefix(prefix: String?)
    fun setLogLevel(level: Int)
}
