/*
 * Adds to LogSdkApi's settings what log fishing uses. That means the app type, a device id
 * fetcher, the API and upload domains, the HTTP and long-connection clients, user and session ids,
 * and upload timing. The two fishing entry points each answer a TaskHandle or null.
 */
package logging.config

import app.bridge.CallbackInvoker
import app.logging.Logger
import com.prinevo.logging.common.enums.DiskCacheStrategy
import quanora.http.HttpClient
import quanora.scope.FishingScope
import quanora.scope.TaskHandle

/** The log manager: the SDK's settings plus what log fishing needs. */
interface LogManager : LogSdkApi {
    val sdk: FishingScope?
    val fishingManager: LogAppender?
    fun setAppType(type: Int)
    fun setAutoCheckLogFishing(enable: Boolean)
    fun setConsoleLogEnabled(enable: Boolean)
    fun setTags(tags: List<String>?)
    fun setDebugMode(enable: Boolean)
    fun setDeviceIdFetcher(fetcher: (() -> String)?)
    fun setDomain(domain: String?)
    fun setHttpClient(client: HttpClient?)
    fun setUserId(userId: String?)
    fun setSessionId(value: Long?)
    fun setDiskCacheStrategy(strategy: DiskCacheStrategy)
    fun setMaxCacheSize(maxSize: Long?)
    fun setUploadInterval(minutes: Long)
    fun setUploadDomain(artifactHost: String?)
    fun setWebSocketClient(client: CallbackInvoker?)
    /**
     * LogController passes its app type as periodId. fishingLog also takes a start and end time
     * that bound the logs to fetch.
     */
    fun checkLogFishing(deviceId: String, periodId: Int, artifactLogger: Logger?): TaskHandle?
    fun fishingLog(deviceId: String, periodId: Int, start: Long, end: Long, artifactLogger: Logger?): TaskHandle?
}
