/*
 * Builds a LogBody for one OkHttp exchange from the request's URL, method, start time and headers.
 * It then adds the protocol, status and message of the response, or the IOException's text when
 * the call fails. The finally block prints the body to logcat, so every exchange is logged,
 * including one that throws.
 */
package app.net.client

import android.util.Log
import com.prinevo.log.LogBody
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/** Prints each exchange of the log SDK's client as a [LogBody] to logcat. */
class ClientInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val logBody = LogBody().apply {
            url = request.url.toString()
            method = request.method
            requestTime = System.currentTimeMillis()
            request.headers.forEach { (name, value) -> requestHeaders[name] = value }
        }
        val start = System.nanoTime()
        try {
            val response = chain.proceed(request)
            logBody.protocol = response.protocol.toString()
            logBody.responseCode = response.code
            logBody.message = response.message
            return response
        } catch (e: IOException) {
            logBody.message = e.toString()
            throw e
        } finally {
            // Measured with nanoTime rather than the wall clock, so a clock change mid-call cannot
            // skew it. For example, 2,500,000 ns is shown as 2 ms.
            logBody.tookMs = (System.nanoTime() - start) / 1_000_000
            Log.d("LogPrinter", logBody.toString())
        }
    }
}
