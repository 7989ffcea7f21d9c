/*
 * Reports whether an offline package was used for a URL. It sends the URL, the version, and either
 * the duration or an error message as a JsonObject through createDataAndSend, under a success or a
 * failure event name.
 */
package com.prinevo.infra.apm.internal.catcher.performance

import com.google.gson.JsonObject
import com.prinevo.infra.apm.apis.UsedPerformanceTrace

internal object UsedPerformanceTraceImpl : UsedPerformanceTrace {
    override fun onUsedSuc(url: String, version: String, duration: Long) {
        val data = JsonObject().apply {
            this.addProperty("url", url)
            this.addProperty("version", version)
            this.addProperty("duration", duration)
        }

        createDataAndSend("offline_package_used_success", data)
    }

    override fun onUsedFail(url: String, version: String, errMsg: String) {
        val data = JsonObject().apply {
            this.addProperty("url", url)
            this.addProperty("version", version)
            this.addProperty("err_msg", errMsg)
        }

        createDataAndSend("offline_package_used_failed", data)
    }
}
