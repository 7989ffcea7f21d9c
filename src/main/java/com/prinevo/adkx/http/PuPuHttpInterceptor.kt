/*
 * Sends each request with retries. rebuildRequest runs once to point a grouped request at its
 * group's host, then cookHeader builds fresh headers for every attempt. An IOException leads to
 * another attempt until the retries are used up or the call is canceled, and the last one becomes
 * the cause of the final error.
 */
package com.prinevo.adkx.http

import java.io.IOException
import java.util.UUID
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Adds the headers of [HttpConfig.httpHeaderTool] (without the identity headers when the request
 * carries "Signable") and B3 trace/span ids, points a request with a "group" header at that host
 * group, and retries a failed call up to [retryCountMax] times, [retryInterval] ms apart.
 */
class PuPuHttpInterceptor @JvmOverloads constructor(
    private val retryCountMax: Int = 3,
    private val retryInterval: Int = 500
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = rebuildRequest(chain.request())
        var retry = 0
        var cause: IOException
        while (true) {
            try {
                return chain.proceed(cookHeader(request, retry))
            } catch (e: IOException) {
                cause = e
            }
            // With the default of 3, the request is sent at most four times, with retry 0 to 3.
            if (retry >= retryCountMax || chain.call().isCanceled()) break
            retry++
            if (retryInterval > 0) Thread.sleep(retryInterval.toLong())
        }
        throw IOException("网络不给力，请稍后重试", cause)
    }

    private fun rebuildRequest(request: Request): Request {
        // A request without a group name passes through unchanged.
        val group = HttpConfig.getHostGroupName(request) ?: return request
        val target = HttpConfig.hostGroup[group]?.toHttpUrlOrNull()
        val builder = request.newBuilder().removeHeader(IHttpHeader.HEADER_HOST_GROUP_NAME)
        // An unknown group or an unparsable target drops the group header but keeps the URL.
        if (target != null) {
            builder.url(request.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build())
        }
        return builder.build()
    }

    private fun cookHeader(request: Request, retry: Int): Request {
        val builder = request.newBuilder().removeHeader(IHttpHeader.HEADER_PP_USER_AGENT)
        // Any non-empty Signable value marks the request as signed.
        val signable = !request.header(IHttpHeader.HEADER_SIGNABLE).isNullOrEmpty()
        HttpConfig.httpHeaderTool?.headerMap?.forEach { (key, value) ->
            builder.removeHeader(key)
            // a signed request carries no identity headers
            if (signable && key in IDENTITY_HEADERS) return@forEach
            builder.addHeader(key, value)
        }
        val traceId = request.header(IHttpHeader.HEADER_X_B3_TRACE_ID)
        // A caller's trace id is cut to 15 characters, the length of newId, before the retry count
        // is appended.
        builder.header(IHttpHeader.HEADER_X_B3_TRACE_ID,
            (if (traceId.isNullOrEmpty()) newId() else traceId.take(15)) + retry)
        builder.header(IHttpHeader.HEADER_X_B3_SPAN_ID, newId() + retry)
        return builder.build()
    }

    /**
     * A dashless UUID has 32 hex digits; dropping the first 17 leaves 15, so on retry 2 an id is
     * 15 digits followed by "2".
     */
    private fun newId() = UUID.randomUUID().toString().replace("-", "").substring(17)

    companion object {
        private val IDENTITY_HEADERS = setOf(IHttpHeader.HEADER_PP_USER_ID, IHttpHeader.HEADER_PP_TIME,
            IHttpHeader.HEADER_PP_CODE, IHttpHeader.HEADER_AUTHORIZATION)
    }
}
