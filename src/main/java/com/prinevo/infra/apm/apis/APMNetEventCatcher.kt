/*
 * Links OkHttp calls to network performance traces. The factory gives each call a
 * NetEventCatcherImpl whose result is saved by PerformancePostUtil.saveNetTrace. After the call
 * proceeds, the interceptor finds that call's catcher and adds extra info and business info parsed
 * from JSON or XML bodies.
 */
package com.prinevo.infra.apm.apis

import com.prinevo.infra.apm.internal.catcher.net.NetEventCatcherImpl
import com.prinevo.infra.apm.internal.utils.PerformancePostUtil
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.Response

object APMNetEventCatcher {

    object NetEventCatcherFactory : EventListener.Factory {
        override fun create(call: Call): EventListener {
            return NetEventCatcherImpl(call) {
                PerformancePostUtil.saveNetTrace(it)
            }
        }
    }

    class NetEventBizInfoCatcherInterceptor(
        private val convert: BizInfoConverter? = null,
        private val extInfoGather: ExtInfoGather? = null
    ) : Interceptor {
        private val typeJSON = "application/json"
        private val typeXML = "application/xml"
        override fun intercept(chain: Interceptor.Chain): Response {
            val call = chain.call()
            val request = chain.request()
            // Proceeds first so the response exists. Any failure in the steps below is printed,
            // and the response is still returned.
            val response = chain.proceed(request)
            runCatching {
                val impl = NetEventCatcherImpl.dead(call) ?: return@runCatching
                extInfoGather?.gatherExtInfo(chain, request, response)?.let {
                    impl.responseExtInfo(it)
                }
                val contentType = response.header("Content-Type")
                if (!contentType.isNullOrEmpty() &&
                    (contentType.contains(typeJSON) || contentType.contains(typeXML))
                ) {
                    // peekBody copies the body without consuming it, so the caller can still read
                    // the response.
                    val body = response.peekBody(Long.MAX_VALUE).string()
                    convert?.convert(body)?.let {
                        impl.responseBizInfo(it.first, it.second)
                    }
                }
            }.exceptionOrNull()?.printStackTrace()
            return response;
        }
    }

    fun inCreateRetryCount(call: Call) {
        NetEventCatcherImpl.inCreateRetryCount(call)
    }


}
