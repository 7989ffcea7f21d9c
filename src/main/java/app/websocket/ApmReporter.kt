/*
 * Sends WebSocket connection events to the APM wrapper, each as a postError call under the fixed
 * tag. Each method fills the six postError arguments with fixed labels plus whatever detail it
 * has; failure events pass the throwable's simple class name, localized message and the throwable
 * itself, each null when no throwable is given. Retry events go through reportRetry, which writes
 * the retry count into the detail text.
 */
package app.websocket

import com.prinevo.infra.apm.apis.APMPlatformWrapperManager

object ApmReporter {
    private const val tag = "WebSocket"

    fun reportReconnectOnStart(retryTimes: Int) {
        reportRetry("Daemon", "ReConnectSuccessByOnStart", retryTimes)
    }

    /**
     * With a null e the class name, message and throwable slots are all null, yet the event is
     * still posted with desc.
     */
    fun reportConnectError(e: Throwable?, desc: String) {
        APMPlatformWrapperManager.defaultWrapper.postError(
            tag,
            "ConnectError",
            e?.javaClass?.simpleName,
            desc,
            e?.localizedMessage,
            e
        )
    }

    fun reportFirstConnectError(e: Throwable?, desc: String) {
        APMPlatformWrapperManager.defaultWrapper.postError(
            tag,
            "FirstConnectError",
            e?.javaClass?.simpleName,
            desc,
            e?.localizedMessage,
            e
        )
    }

    /**
     * value is the newline-joined list of leftover page keys from the lifecycle tracker.
     */
    fun reportClose(value: String) {
        APMPlatformWrapperManager.defaultWrapper.postError(
            tag,
            "client",
            "close",
            value,
            "Websocket组件 activity created和destroyed数量不一致,请检测以下页面生命周期",
            null
        )
    }

    fun reportOpen() {
        APMPlatformWrapperManager.defaultWrapper.postError(
            tag,
            "client",
            "open",
            "serviceNumber==null",
            null,
            null
        )
    }

    fun reportDaemonNotWork(retryTimes: Int) {
        reportRetry("Daemon", "PersistentConnDaemonNotWork", retryTimes)
    }

    /**
     * Buckets a successful reconnect's count: 1 is not reported, 2 to 5 and also zero or negatives
     * get the first label, 6 to 10 the second, above 10 nothing is sent; e.g. 7 posts the second
     * label with "retryTimes=7".
     */
    fun reportReconnectSuccess(retryTimes: Int) {
        if (retryTimes == 1) return
        val desc: String = if (retryTimes <= 5) {
            "RetryTimesTryLess5"
        } else if (retryTimes <= 10) {
            "RetryTimesLess10"
        } else {
            return
        }
        reportRetry("ReConnectSuccess", desc, retryTimes)
    }

    fun reportServiceContextNotFound(progress: String) {
        APMPlatformWrapperManager.defaultWrapper.postError(
            tag,
            "CompatService",
            "ServiceContextNotFound",
            progress,
            null,
            null
        )
    }

    /**
     * Here the class name goes in the fourth slot and the message in the fifth, unlike the connect
     * and service reporters.
     */
    fun reportSafeStart(e: Throwable?) {
        APMPlatformWrapperManager.defaultWrapper.postError(
            tag,
            "agent",
            "safeStart",
            e?.javaClass?.simpleName,
            e?.localizedMessage,
            e
        )
    }

    fun reportStartService(e: Throwable?, desc: String) {
        APMPlatformWrapperManager.defaultWrapper.postError(
            tag,
            "StartService",
            e?.javaClass?.simpleName,
            desc,
            e?.localizedMessage,
            e
        )
    }

    fun reportStopContextNotFound() {
        APMPlatformWrapperManager.defaultWrapper.postError(tag, "StopConnect", "ServiceContextNotFound", null, null, null)
    }

    fun reportSafeStop(e: Throwable?) {
        APMPlatformWrapperManager.defaultWrapper.postError(
            tag,
            "agent",
            "safeStop",
            e?.javaClass?.simpleName,
            e?.localizedMessage,
            e
        )
    }

    fun reportStopService(e: Throwable?) {
        // The detail slot is null; only the throwable's fields are sent.
        APMPlatformWrapperManager.defaultWrapper.postError(tag, "StopService", e?.javaClass?.simpleName, null, e?.localizedMessage, e)
    }

    fun reportServiceNumberNotMatch(progress: String) {
        APMPlatformWrapperManager.defaultWrapper.postError(
            tag,
            "CompatService",
            "ServiceNumberNotMatch",
            progress,
            null,
            null
        )
    }

    fun reportServiceNumberNotFound(progress: String) {
        APMPlatformWrapperManager.defaultWrapper.postError(
            tag,
            "CompatService",
            "ServiceNumberNotFound",
            progress,
            null,
            null
        )
    }

    /**
     * Formats the count into the detail, e.g. 3 becomes "retryTimes=3", with the message and
     * throwable slots null.
     */
    private fun reportRetry(category: String, action: String, retryTimes: Int) {
        APMPlatformWrapperManager.defaultWrapper.postError(tag, category, action, "retryTimes=$retryTimes", null, null)
    }
}
