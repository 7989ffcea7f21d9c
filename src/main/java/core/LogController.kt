/*
 * Keeps the printer, the subscriber, the device id and the app type so they can be passed on to
 * LogXManager. initialize reads logPrinter and subscriber only once, so setLogPrinter and
 * setSubscriber must run before it to take effect. The stored deviceId and appType are reused by
 * every later fishing call.
 */
package core

import android.content.Context
import app.bridge.CallbackInvoker
import app.logging.Logger
import app.net.client.LogPrinter
import com.prinevo.logging.common.enums.DiskCacheStrategy
import logging.config.CacheStrategy
import logging.config.LogConfig
import quanora.manager.LogXManager
import quanora.scope.TaskHandle

/**
 * The logging plugin's facade over [LogXManager]: the settings go to it before [initialize], which
 * hands it the device, the log server, the HTTP client and the long connection, then starts it and
 * its hourly clean-up of expired log files.
 */
object LogController {
    private var logPrinter: LogPrinter? = null
    private var subscriber: CallbackInvoker? = null
    /**
     * Stays empty until initialize runs, so checkLogFishing or fishingLog called earlier pass an
     * empty id and app type 0.
     */
    private var deviceId = ""
    private var appType = 0

    fun currentConfig(): LogConfig? = LogXManager.config

    fun setLogPrinter(printer: LogPrinter) {
        logPrinter = printer
    }

    fun setSubscriber(invoker: CallbackInvoker) {
        subscriber = invoker
    }

    /** [logPubKey] goes in as init's third argument: the public key that xlog opens the log files with. */
    fun initialize(context: Context, debuggable: Boolean, logPubKey: String?, deviceId: String, appType: Int, baseUrl: String) {
        this.deviceId = deviceId
        this.appType = appType
        // The lambda captures the deviceId parameter, which shadows the field, so the fetcher
        // keeps answering the id given to this call.
        LogXManager.setDeviceIdFetcher { deviceId }
        LogXManager.setAppType(appType)
        LogXManager.setDomain(baseUrl)
        // One base URL serves as both the API domain and the upload domain.
        LogXManager.setUploadDomain(baseUrl)
        LogXManager.setHttpClient(logPrinter)
        LogXManager.setWebSocketClient(subscriber)
        // Init runs after all the setters above, and the clean-up timer starts only after init.
        LogXManager.init(context, debuggable, logPubKey)
        LogXManager.startCleanExpireLogTimer()
    }

    fun setLogDirPath(path: String?) = LogXManager.setLogDirPath(path)

    fun setLogLevelValue(value: Int) = LogXManager.setLogLevel(value)

    fun setLogFileMaxSize(size: Long) = LogXManager.setLogFileMaxSize(size)

    fun setLogDiskCacheStrategy(strategy: CacheStrategy) {
        // Each strategy sets only the limits it uses. Automatic sets both duration and space,
        // time-limit sets only duration, and space-limit sets only space.
        when (strategy) {
            is CacheStrategy.AutomaticStrategy -> {
                LogXManager.setLogDiskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                LogXManager.setLogDiskCacheTimeDuration(strategy.timeDuration)
                LogXManager.setLogDiskCacheSpaceSize(strategy.spaceSize)
            }
            is CacheStrategy.TimeLimitStrategy -> {
                LogXManager.setLogDiskCacheStrategy(DiskCacheStrategy.LIMIT_BY_CACHE_TIME_DURATION)
                LogXManager.setLogDiskCacheTimeDuration(strategy.timeDuration)
            }
            is CacheStrategy.SpaceLimitStrategy -> {
                LogXManager.setLogDiskCacheStrategy(DiskCacheStrategy.LIMIT_BY_CACHE_SPACE_SIZE)
                LogXManager.setLogDiskCacheSpaceSize(strategy.spaceSize)
            }
        }
    }

    fun setConsoleLogEnable(enable: Boolean) = LogXManager.setConsoleLogEnable(enable)

    fun setColorLogEnable(enable: Boolean) = LogXManager.setColorLogEnable(enable)

    /**
     * Null entries are removed, and a null list is passed on as null.
     */
    fun setColorLogTags(tags: List<String?>?) = LogXManager.setColorLogTags(tags?.filterNotNull())

    fun flushLogFile() {
        // A null appender makes this a no-op; true asks for a synchronous flush.
        LogXManager.appender?.flush(true)
    }

    /**
     * Passes the stored app type as the periodId and no logger; the result is whatever handle
     * LogXManager returns, possibly null.
     */
    fun checkLogFishing(): TaskHandle? = LogXManager.checkLogFishing(deviceId, appType, null)

    fun setAutoCheckLogFishing(autoCheck: Boolean) = LogXManager.setAutoCheckLogFishing(autoCheck)

    /**
     * Uses the same stored id and app type as checkLogFishing, with the caller's time range and
     * logger.
     */
    fun fishingLog(timeStart: Long, timeEnd: Long, logger: Logger): TaskHandle? =
        LogXManager.fishingLog(deviceId, appType, timeStart, timeEnd, logger)
}
