/*
 * Shortens the connect, read and write timeouts for calls whose Retrofit service method carries
 * SpecificTimeout. It compares the annotation against the current defaults from ServiceFactory.
 */
package com.prinevo.adkx.http.interceptor

import com.prinevo.adkx.http.ServiceFactory
import retrofit2.Invocation
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * 特殊超时时间
 */
class TimeoutInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        // Retrofit tags each request with its Invocation. Requests without that tag or the
        // annotation pass through with the chain unchanged.
        val annotation: SpecificTimeout? =
            originRequest.tag(Invocation::class.java)?.method()?.getAnnotation(SpecificTimeout::class.java)

        var tempChain: Interceptor.Chain = chain

        if (annotation != null) {
            val curHttpTimer = ServiceFactory.getCurHttpTimer()
            // Each timeout is overridden only when durationMS is smaller, so the annotation can
            // never lengthen one. For example, durationMS 3000 with timeoutConnect 10000 and
            // timeoutRead 2000 changes only the connect timeout.
            if (annotation.durationMS < curHttpTimer.timeoutConnect) {
                tempChain = tempChain.withConnectTimeout(annotation.durationMS, TimeUnit.MILLISECONDS)
            }

            if (annotation.durationMS < curHttpTimer.timeoutRead) {
                tempChain = tempChain.withReadTimeout(annotation.durationMS, TimeUnit.MILLISECONDS)
            }

            if (annotation.durationMS < curHttpTimer.timeoutWrite) {
                tempChain = tempChain.withWriteTimeout(annotation.durationMS, TimeUnit.MILLISECONDS)
            }
        }

        // Proceeding on the adjusted chain limits the overrides to this call.
        return tempChain.proceed(originRequest)
    }
}
