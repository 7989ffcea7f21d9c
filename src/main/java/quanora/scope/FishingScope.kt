/*
 * The disk cache and file log getters read the LogConfig on every access, so they reflect its
 * current values. The directory and both URLs are fixed when the scope is built. launch runs a
 * block in the given coroutine scope, passes this FishingScope into it, and wraps the resulting
 * Job in a TaskHandle.
 */
package quanora.scope

import android.os.Handler
import app.bridge.CallbackInvoker
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.config.LogConfig
import quanora.http.HttpClient

/**
 * What fishing tasks run with: the SDK's config, the servers and clients, and the scope they are
 * launched in (one worker thread, see LogXManager).
 */
class FishingScope(
    private val config: LogConfig,
    val deviceIdFetcher: () -> String,
    val appType: Int,
    taskDirPath: String,
    domain: String,
    uploadDomain: String,
    val httpClient: HttpClient?,
    val webSocketClient: CallbackInvoker?,
    serialHandler: Handler,
    private val scope: CoroutineScope,
) {
    val isFileLogEnabled: Boolean get() = config.isFileLogEnabled
    val logDirPath: String get() = config.logDirPath
    val maxDiskSize: Long get() = config.logDiskCacheSpaceSize
    val cacheDuration: Long get() = config.logDiskCacheTimeDuration
    val cacheStrategy get() = config.logDiskCacheStrategy
    val fishingLogDir = taskDirPath
    val baseUrl = domain
    val uploadBaseUrl = uploadDomain

    /**
     * Errors are handed to the config's own error handler, with the throwable optional.
     */
    fun reportError(message: String?, e: Throwable? = null) = config.handleError(message, e)

    /**
     * handler is a CoroutineContext merged into the launch, for example a dispatcher or an
     * exception handler; the default adds nothing.
     */
    fun launch(
        handler: CoroutineContext = EmptyCoroutineContext,
        block: suspend (FishingScope) -> Unit
    ): TaskHandle = TaskHandle(scope.launch(handler) { block(this@FishingScope) })
}
