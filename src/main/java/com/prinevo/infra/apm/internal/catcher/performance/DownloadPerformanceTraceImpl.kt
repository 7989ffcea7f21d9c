/*
 * Turns offline-package download outcomes into Gson JsonObject payloads and hands them to
 * createDataAndSend under a success or a failure event name. Each call builds a new object with
 * snake_case keys, and the patch flag and URL appear in both payloads.
 */
package com.prinevo.infra.apm.internal.catcher.performance

import com.google.gson.JsonObject
import com.prinevo.infra.apm.apis.DownloadPerformanceTrace

internal object DownloadPerformanceTraceImpl : DownloadPerformanceTrace {
    override fun onDownloadPackageSuc(isPatch: Boolean, url: String, speed: Double, duration: Long, size: Double) {
        val data = JsonObject().apply {
            this.addProperty("is_patch", isPatch)
            this.addProperty("url", url)
            this.addProperty("speed", speed)
            this.addProperty("duration", duration)
            // Speed, duration and size are stored as given, with no unit conversion here.
            this.addProperty("size", size)
        }

        createDataAndSend("offline_package_download_success", data)
    }

    override fun onDownloadPackageFail(isPatch: Boolean, url: String, errCode: Int, errMsg: String) {
        val data = JsonObject().apply {
            this.addProperty("is_patch", isPatch)
            this.addProperty("url", url)
            this.addProperty("err_code", errCode)
            this.addProperty("err_msg", errMsg)
        }

        createDataAndSend("offline_package_download_failed", data)
    }
}
