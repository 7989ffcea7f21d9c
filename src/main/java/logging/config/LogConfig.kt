package logging.config

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import com.prinevo.logging.common.enums.DiskCacheStrategy
import com.prinevo.logging.common.enums.LogLevel

/**
 * 日志系统的配置类（SDK方式）
 *
 * 包含所有日志系统所需的配置项，如文件记录、控制台输出、缓存策略等。
 * 该类通过 [applicationContext] 来访问应用的上下文，确保日志记录的需求。
 *
 */
open class LogConfig(
    context: Context,
    val crashLogEnable: Boolean,
    val logDirPath: String,
    val logDiskCacheSpaceSize: Long,
    val logDiskCacheTimeDuration: Long,
    val logDiskCacheStrategy: DiskCacheStrategy,
    val logFileNamePrefix: String,
    val logPubKey: String?,
    val logFileMaxSizeInBytes: Long,
    val logLevel: LogLevel,
    val colorLogEnable: Boolean,
    val allowedTags: List<String>?,
    val isConsoleLogEnabled: Boolean,
    val formatter: FlowControl?,
    val encrypter: Encrypter?,
    val isFileLogEnabled: Boolean = true,
) : ContextWrapper(context.applicationContext) {

    /**
     * The message and throwable go to logcat. Callers may omit the throwable, which then passes as
     * null.
     */
    fun handleError(message: String?, throwable: Throwable? = null) {
        Log.e("Logging", message, throwable)
    }
}
