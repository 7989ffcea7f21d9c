package logging.config

import android.content.Context
import android.content.ContextWrapper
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
    val fileLogEnabled: Boolean,
    val logDirPath: String,
    val maxFileSize: Long,
    val maxDiskSize: Long,
    val diskCacheStrategy: DiskCacheStrategy,
    val logNamePrefix: String,
    val logTag: String?,
    val flushIntervalMillis: Long,
    val logLevel: LogLevel,
    val consoleLogEnabled: Boolean,
    val allowedTags: List<String>?,
    val crashLogEnabled: Boolean,
    val formatter: LogFormatter?,
    val errorHandler: DebugSwitch?,
) : ContextWrapper(context.applicationContext) {

    /**
     * With no errorHandler the message and throwable are dropped silently. Callers may omit the
     * throwable, which then passes as null.
     */
    fun handleError(message: String?, throwable: Throwable? = null) {
        // 未注册处理器时忽略
        errorHandler?.handle(message, throwable)
    }
}
