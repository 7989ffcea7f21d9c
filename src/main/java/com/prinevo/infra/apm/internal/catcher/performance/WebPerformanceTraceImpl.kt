/*
 * Times WebView page loads. A begin call builds a PerformanceEventModel holding the load info,
 * starts a trace under the model's generated key, caches the info under that key and returns the
 * key. The end call removes the entry, fills in the SPA flag, status and error, then ends the
 * trace. An unknown or already-ended key does nothing.
 */
package com.prinevo.infra.apm.internal.catcher.performance

import com.prinevo.infra.apm.apis.WebPerformanceTrace
import com.prinevo.infra.apm.apis.model.APMWebLoadInfo
import com.prinevo.infra.apm.apis.model.PerformanceEventModel
import com.prinevo.infra.apm.internal.APMPerformanceTrace
import java.util.concurrent.ConcurrentHashMap

internal object WebPerformanceTraceImpl : WebPerformanceTrace {

    private val cache = ConcurrentHashMap<String, APMWebLoadInfo>()

    override fun beginTraceLoad(url: String, pageName: String): String {
        val info = APMWebLoadInfo()
        info.url = url
        return beginTraceLoad(info, pageName)
    }

    override fun beginTraceLoad(info: APMWebLoadInfo, pageName: String): String {
        val model = PerformanceEventModel("WebView", "PageTime", "Total", pageName)
        model.webLoadInfo = info
        val traceKey = model.generateTraceKey() //这里获取了 traceKey 值,缓存一下 传给 endTrace
        APMPerformanceTrace.beginTrace(model, traceKey)
        // The cached object is the same one set on the model, so changes in endTraceLoad reach the
        // traced model.
        cache[traceKey] = info
        return traceKey
    }

    override fun endTraceLoad(key: String, isSPa: Boolean, isSuccess: Boolean, errorInfo: String?) {
        cache.remove(key)?.apply {
            this.isSpaUrl = isSPa
            // Status is stored as Chinese text for success or failure, not as a boolean.
            this.status = if (isSuccess) "成功" else "失败"
            this.errorInfo = errorInfo
            APMPerformanceTrace.endTrace(key)
        }
    }

}
