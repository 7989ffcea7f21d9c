/*
 * Holds the logging SDK's settings until init, then builds a FishingScope from them and runs
 * log-retrieval ("fishing") and log-cleanup work as coroutines. Setters guarded by
 * checkNotInitialized must run before init, because init reads their fields only once; init
 * returns early on any later call. Every coroutine shares one scope bound to a single
 * HandlerThread, so the tasks run one after another rather than in parallel. Calls not overridden
 * here are delegated to LogSdk, which also serves as the settings store.
 */
package quanora.manager

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import quanora.plugin.CrashPlugin
import quanora.plugin.FormatPlugin
import quanora.plugin.LogPlugin
import quanora.plugin.ThreadPlugin
import com.prinevo.logging.common.enums.DiskCacheStrategy
import com.prinevo.quanora.fishing.internal.LogFishingManager
import app.bridge.CallbackInvoker
import app.device2.AppInitializer
import app.device2.ProcessNameResolver
import app.logging.Logger
import app.logging2.LogSdk
import quanora.http.HttpClient
import logfile.FileUtils
import logfile.LogFileManager
import logging.config.LogAppender
import logging.config.LogManager
import logging.config.LogSdkApi
import quanora.scope.FishingScope
import quanora.scope.TaskHandle
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.io.File

/**
 * The object itself is the LogManager, and init passes it to settings.attachTo.
 */
object LogXManager : LogManager, LogSdkApi by LogSdk {

    /**
     * Stays null until init finishes, so every path that reads it treats null as not initialized.
     */
    override val sdk: FishingScope?
    get() = logSdk
    override val fishingManager: LogAppender?
    get() = settings.appender
    /**
     * These four values must be set and non-empty before init, or its require check throws
     * IllegalArgumentException.
     */
    private var deviceIdFetcher: (() -> String)? = null
    private var appType: Int? = null
    private var domain: String? = null
    private var uploadDomain: String? = null
    private var httpClient: HttpClient? = null
    private var webSocketClient: CallbackInvoker? = null
    private var cachedProcessName: String? = null
    private val settings = LogSdk
    private var logSdk: FishingScope? = null
    /**
     * A null value counts as false in init, so the built-in plugins are added only after an
     * explicit true.
     */
    private var autoCheckLogFishing: Boolean? = null
    /**
     * Posts to the single "quanora" worker thread, which is started in the init block and never
     * stopped here.
     */
    private val serialHandler: Handler
    private val scope: CoroutineScope
    private var cleanTimerJob: TaskHandle? = null
    private val plugins = mutableListOf<LogPlugin>()

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, and the handler reports
     * uncaught errors through logSdk; before init, logSdk is null, so such errors are dropped.
     */
    init {
        val workerThread = HandlerThread("quanora")
        workerThread.start()
        serialHandler = Handler(workerThread.looper)
        val dispatcher = serialHandler.asCoroutineDispatcher()
        scope = CoroutineScope(
            SupervisorJob() + dispatcher +
                    object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                        CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                logSdk?.reportError(
                    "QuanoRa, 捕获到全局异常, ${exception.javaClass.name}:${exception.message}",
                    exception
                )
            }
        }
    )
}
/**
 * Does nothing before init. After init it throws if file logging is on; otherwise it only logs the
 * error and the setter still stores its value, which init will not read again.
 */
private fun checkNotInitialized(msg: String) {
    logSdk?.let {
        if (it.isFileLogEnabled) {
            throw IllegalStateException("日志SDK已初始化, 但方法${msg}必须在日志SDK初始化之前调用")
        } else {
            Log.e(
                "QuanoRa",
                "",
                IllegalStateException("日志SDK已初始化, 但方法${msg}必须在日志SDK初始化之前调用")
            )
        }
    }
}
override fun init(context: Context, withColor: Boolean, tag: String?) {
    // A repeated init is ignored, including any changed arguments.
    if (logSdk != null) return
    val fetcher = deviceIdFetcher
    val type = appType
    val baseUrl = domain
    val artifactHost = uploadDomain
    require(
        fetcher != null && type != null &&
                !baseUrl.isNullOrEmpty() && !artifactHost.isNullOrEmpty()
    ) { "deviceIdFetcher, appType, domain, uploadDomain不可为空" }
    // The process-based prefix must be set before settings.init so the log file names use it.
    val name = resolveCachedProcessName(context)
    settings.setLogFileNamePrefix(name)
    settings.init(context, withColor, tag)
    // Relies on settings.init having filled in config; if it did not, this throws a
    // NullPointerException.
    val logConfig = settings.config!!
    val _sdk = FishingScope(
        config = logConfig,
        deviceIdFetcher = fetcher,
        appType = type,
        taskDirPath = File(logConfig.logDirPath).parent + "/quanora_fishing_temporary",
        domain = baseUrl,
        uploadDomain = artifactHost,
        httpClient = httpClient,
        webSocketClient = webSocketClient,
        serialHandler = serialHandler,
        scope = scope
    )
    settings.attachTo(this)
    // Assigned after settings.attachTo, so from this point checkNotInitialized treats the SDK as
    // initialized.
    logSdk = _sdk
    AppInitializer.initialize(context.applicationContext as Application)
    // Because init runs only once, the built-in plugins are added at most once.
    if (autoCheckLogFishing == true) {
        plugins.add(FormatPlugin())
        plugins.add(ThreadPlugin())
        plugins.add(CrashPlugin())
    }
    for (p in plugins) {
        p.attach(_sdk)
    }
}
override fun setAppType(type: Int) {
    checkNotInitialized("setAppType")
    appType = type
}
override fun setAutoCheckLogFishing(enable: Boolean) {
    checkNotInitialized("setAutoCheckLogFishing")
    autoCheckLogFishing = enable
}
override fun setConsoleLogEnabled(enable: Boolean) {
    settings.setColorLogEnable(enable)
}
override fun setTags(tags: List<String>?) {
    settings.setColorLogTags(tags)
}
override fun setDebugMode(enable: Boolean) {
    settings.setConsoleLogEnable(enable)
}
override fun setDeviceIdFetcher(fetcher: (() -> String)?) {
    checkNotInitialized("setDeviceIdFetcher")
    deviceIdFetcher = fetcher
}
override fun setDomain(domain: String?) {
    checkNotInitialized("setDomain")
    this.domain = domain
}
override fun setHttpClient(client: HttpClient?) {
    checkNotInitialized("setHttpClient")
    httpClient = client
}
override fun setUserId(userId: String?) {
    settings.setLogDirPath(userId)
}
override fun setSessionId(value: Long?) {
    settings.setLogDiskCacheSpaceSize(value)
}
override fun setDiskCacheStrategy(strategy: DiskCacheStrategy) {
    settings.setLogDiskCacheStrategy(strategy)
}
override fun setMaxCacheSize(maxSize: Long?) {
    settings.setLogDiskCacheTimeDuration(maxSize)
}
override fun setUploadInterval(minutes: Long) {
    settings.setLogFileMaxSize(minutes)
}
override fun setLogLevel(level: Int) {
    settings.setLogLevel(level)
}
    /**
     * Main process, or a name with no ':' or nothing after it, gives "acme"; a process named
     * "com.app:push" gives "push_acme".
     */
    private fun resolveProcessSuffix(context: Context): String {
        if (!ProcessNameResolver.isMainProcess(context)) {
            val raw = ProcessNameResolver.getProcessName(context)
            if (raw != null) {
                val entryIndex = raw.indexOf(":")
                if (entryIndex >= 0) {
                    val entryName = raw.substring(entryIndex + 1)
                    if (!entryName.isNullOrEmpty()) {
                        return "${entryName}_acme"
                    }
                }
            }
        }
        return "acme"
    }
/**
 * While cachedProcessName is null or empty, the suffix is worked out again on each call.
 */
private fun resolveCachedProcessName(context: Context): String {
    return if (cachedProcessName.isNullOrEmpty()) resolveProcessSuffix(context) else cachedProcessName!!
}
fun startCleanExpireLogTimer() {
    // Before init this does nothing. Once a loop is running, later calls do nothing.
    val _sdk = logSdk ?: return
    if (cleanTimerJob != null) return
    // Cleans expired log files once an hour for as long as the scope lives
    cleanTimerJob = _sdk.launch {
        while (true) {
            // 60 × 60 × 1000 = 3,600,000 ms. The first cleanup runs right away, and each later one
            // runs an hour after the previous attempt ends.
            val delayMs = 60L * 60 * 1000
            // Catching here keeps one failed cleanup from ending the loop; delay stays outside the
            // try, so cancellation still stops it.
            try {
                cleanExpiredLogs(_sdk)
            } catch (e: Exception) {
                _sdk.reportError("QuanoRa, 定时清理过期日志文件出错, ${e.javaClass.name}:${e.message}", e)
            }
            delay(delayMs)
        }
    }
}
override fun setUploadDomain(artifactHost: String?) {
    checkNotInitialized("setUploadDomain")
    uploadDomain = artifactHost
}
override fun setWebSocketClient(client: CallbackInvoker?) {
    checkNotInitialized("setWebSocketClient")
    webSocketClient = client
}
override fun checkLogFishing(
        deviceId: String,
        periodId: Int,
        artifactLogger: Logger?
): TaskHandle? {
    // Before init it calls logFormatted(null) on the logger and returns no handle.
    val _sdk = logSdk ?: run {
        artifactLogger?.logFormatted(null)
        return null
    }
    if (_sdk.isFileLogEnabled) {
        Log.d("Logging", "printInfo, QuanoRa, 触发检查日志回捞")
    }
    if (deviceId.isEmpty()) {
        artifactLogger?.logError("checkLogFishing error, deviceId is empty!", null)
        return null
    }
    // Errors in the launched task go to artifactLogger instead of the scope-wide handler.
    return _sdk.launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            artifactLogger?.logError("${exception.javaClass.name}:${exception.message}", exception)
        }
    }) { fishingScope ->
        val configs = LogFishingManager.fetchFishingConfig(fishingScope, deviceId, periodId)
        // When the fetch returns null or an empty list, nothing is marked active and no
        // directories are cleaned.
        if (!configs.isNullOrEmpty()) {
            fishingManager?.setFishingActive(true)
            // Remove temporary task directories that no current fishing config refers to
            FileUtils.cleanDir(fishingScope.fishingLogDir, 0L) { file ->
                file.isDirectory && configs.none { it?.fishingId == file.name }
            }
            // Configs are handled one at a time within the same coroutine, in list order.
            for (cfg in configs) {
                LogFishingManager.fishingLog(fishingScope, deviceId, periodId, cfg, artifactLogger)
            }
        }
    }
}
/**
 * Retrieves logs for the given start–end range right away instead of fetching configs, using the
 * same guards as checkLogFishing.
 */
override fun fishingLog(
    deviceId: String,
    periodId: Int,
    start: Long,
    end: Long,
    artifactLogger: Logger?
): TaskHandle? {
    val _sdk = logSdk ?: run {
        artifactLogger?.logFormatted(null)
        return null
    }
    if (_sdk.isFileLogEnabled) {
        Log.d("Logging", "printInfo, QuanoRa, 主动回捞日志")
    }
    if (deviceId.isEmpty()) {
        artifactLogger?.logError("fishingLog error, deviceId is empty!", null)
        return null
    }
    return _sdk.launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            artifactLogger?.logError("${exception.javaClass.name}:${exception.message}", exception)
        }
    }) {
        // Marks fishing as active before the retrieval starts, whether or not it then succeeds.
        fishingManager?.setFishingActive(true)
        LogFishingManager.initiativeFishingLog(_sdk, deviceId, periodId, start, end, artifactLogger)
    }
}
/**
 * Trims the main log directory by size, age and strategy, then deletes expired entries in the
 * fishing directory; any exception reaches the timer loop's catch.
 */
private fun cleanExpiredLogs(sdk: FishingScope) {
    if (sdk.isFileLogEnabled) {
        Log.d("Logging", "printInfo, QuanoRa, 清理过期日志文件")
    }
    LogFileManager.trimLogDir(
        sdk.logDirPath,
        sdk.maxDiskSize,
        sdk.cacheDuration,
        sdk.cacheStrategy
    )
    LogFileManager.deleteExpired(sdk.fishingLogDir, sdk.cacheDuration)
}
}
