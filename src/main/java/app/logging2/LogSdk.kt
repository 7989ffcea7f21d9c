/*
 * Gathers logging settings in a singleton and turns them into one LogConfig and an XlogAppender on
 * the first init call. Setters only store values in private fields. init reads those fields,
 * replaces null or empty ones with defaults, then publishes the appender and the config. Once
 * currentConfig is set, later init calls do nothing. Every setter then goes through
 * assertNotInitialized, which throws when file logging is on and otherwise only logs an error.
 * Values set after that still change the fields but never reach the built config.
 */
package app.logging2

import android.content.Context
import android.util.Log
import com.prinevo.logging.common.enums.DiskCacheStrategy
import com.prinevo.logging.common.enums.LogLevel
import logging.config.BaseAppender
import logging.config.Encrypter
import logging.config.FlowControl
import logging.config.LogAppender
import logging.config.LogConfig
import logging.config.LogSdkApi

object LogSdk : LogSdkApi {

    private const val DEFAULT_LOG_FILE_NAME_PREFIX = "acme"

    private var baseAppender: BaseAppender? = null

    override val appender: LogAppender?
        get() = baseAppender

    private var currentConfig: LogConfig? = null

    override val config: LogConfig?
        get() = currentConfig

    private var logDirPath: String? = null
    private var logDiskCacheStrategy = DiskCacheStrategy.AUTOMATIC
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private var logDiskCacheTimeDuration: Long = 7L * 24 * 60 * 60 * 1000
    /**
     * 300 × 1024 × 1024 = 314,572,800 bytes; setLogDiskCacheSpaceSize(null) restores this value.
     */
    private var logDiskCacheSpaceSize: Long = 300L * 1024 * 1024
    private var logFileNamePrefix: String? = DEFAULT_LOG_FILE_NAME_PREFIX
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private var logFileMaxSize: Long = 10L * 1024 * 1024
    private var logLevel = LogLevel.VERBOSE
    /**
     * Null means no explicit choice, so init falls back to its debug flag.
     */
    private var consoleLogEnable: Boolean? = null
    private var colorLogEnable = false
    private var colorLogTags: List<String>? = null
    private var flowControl: FlowControl? = null
    private var encrypter: Encrypter? = null

    // Setters must be called before init; after init this throws or logs an error depending on the config
    private fun assertNotInitialized(method: String) {
        // config reads currentConfig, which stays null until init completes, so before init this
        // check passes silently.
        config?.also {
            if (it.isFileLogEnabled) {
                throw IllegalStateException("日志SDK已初始化, 但方法${method}必须在日志SDK初始化之前调用")
            }

            // Reached only when file logging is off; the setter then goes on to store its value.
            val err = IllegalStateException("日志SDK已初始化, 但方法${method}必须在日志SDK初始化之前调用")
            Log.e("Logging", "", err)
        }
    }

    private fun getLogDirPath(applicationContext: Context): String {
        // An empty path counts as unset, so both null and "" give filesDir + "/plog".
        if (logDirPath == null || logDirPath?.isEmpty() == true) {
            return applicationContext.filesDir.absolutePath + "/plog"
        }
        return logDirPath!!
    }

    private fun getLogFileNamePrefix(): String {
        if (logFileNamePrefix == null || logFileNamePrefix?.isEmpty() == true) {
            return DEFAULT_LOG_FILE_NAME_PREFIX
        }
        return logFileNamePrefix!!
    }

    override fun init(context: Context, debug: Boolean, fileName: String?) {
        // A second init is ignored even if it passes a different context, debug flag or fileName.
        config?.also {
            return
        }
        val logDirPath = getLogDirPath(context)
        val fileNamePrefix = getLogFileNamePrefix()
        // The debug flag sets crashLogEnable and, when the matching fields were never set, turns
        // on console output, DefaultFlowControl and DefaultEncrypter. Without debug, those last
        // two stay null. fileName is passed on as logPubKey.
        val config = LogConfig(
            context = context,
            crashLogEnable = debug,
            logDirPath = logDirPath,
            logDiskCacheSpaceSize = logDiskCacheSpaceSize,
            logDiskCacheTimeDuration = logDiskCacheTimeDuration,
            logDiskCacheStrategy = logDiskCacheStrategy,
            logFileNamePrefix = fileNamePrefix,
            logPubKey = fileName,
            logFileMaxSizeInBytes = logFileMaxSize,
            logLevel = logLevel,
            colorLogEnable = colorLogEnable,
            allowedTags = colorLogTags,
            isConsoleLogEnabled = consoleLogEnable ?: debug, // 是否打印日志到控制台
            formatter = flowControl ?: if (debug) DefaultFlowControl() else null,
            encrypter = encrypter ?: if (debug) DefaultEncrypter() else null,
        )
        // currentConfig is assigned only after the appender is built and attached. If the
        // XlogAppender constructor throws, config stays null and init can be tried again.
        baseAppender = XlogAppender(config)
        attachTo(LogSdk)
        currentConfig = config
    }

    override fun setColorLogEnable(enable: Boolean) {
        assertNotInitialized("setColorLogEnable")
        colorLogEnable = enable
    }

    override fun setColorLogTags(tags: List<String>?) {
        assertNotInitialized("setColorLogTags")
        colorLogTags = tags
    }

    override fun setConsoleLogEnable(enable: Boolean) {
        assertNotInitialized("setConsoleLogEnable")
        consoleLogEnable = enable
    }

    fun attachTo(collector: LogSdkApi) {
        // Does nothing before init, because baseAppender is still null.
        baseAppender?.attach(collector)
    }

    override fun setLogDirPath(path: String?) {
        assertNotInitialized("setLogDirPath")
        logDirPath = path
    }

    override fun setLogDiskCacheSpaceSize(bytes: Long?) {
        assertNotInitialized("setLogDiskCacheSpaceSize")
        logDiskCacheSpaceSize = bytes ?: 300L * 1024 * 1024
    }

    override fun setLogDiskCacheStrategy(strategy: DiskCacheStrategy) {
        assertNotInitialized("setLogDiskCacheStrategy")
        logDiskCacheStrategy = strategy
    }

    override fun setLogDiskCacheTimeDuration(milliseconds: Long?) {
        assertNotInitialized("setLogDiskCacheTimeDuration")
        logDiskCacheTimeDuration = milliseconds ?: 7L * 24 * 60 * 60 * 1000
    }

    override fun setLogFileMaxSize(bytes: Long) {
        assertNotInitialized("setLogFileMaxSize")
        // Zero or negative sizes are ignored, so the earlier or default limit stays in place.
        if (bytes <= 0) {
            return
        }
        logFileMaxSize = bytes
    }

    override fun setLogFileNamePrefix(prefix: String?) {
        assertNotInitialized("setLogFileNamePrefix")
        logFileNamePrefix = prefix
    }

    override fun setLogLevel(level: Int) {
        assertNotInitialized("setLogLevel")
        logLevel = LogLevel.getLogLevel(level)
    }
}
