/*
 * Rewrites each request's target host, stamps trace headers on it and sends it, retrying when the
 * result is neither successful nor 404 or 500. applyHostGroup runs once to fix the URL; each
 * attempt then goes through proceedWithRetry, where incoming trace ids get their last digit
 * shifted by the attempt number. Any non-IO exception is rethrown as an IOException, so callers
 * see one failure type.
 */
package app.dns

import com.prinevo.adkx.http.HttpConfig
import com.prinevo.adkx.http.HttpStatus
import com.prinevo.adkx.http.utils.TraceStrUtils
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class RetryInterceptor(
    private val maxRetries: Int = 3,
    private val retryDelayMs: Int = 500
) : Interceptor {

    private fun addTraceHeaders(originalRequest: Request, retryCount: Int): Request {
        val requestBuilder = originalRequest.newBuilder()

        requestBuilder.url(originalRequest.url.newBuilder().build())
        // Owl-TraceId
        val owlTraceId = resolveTraceId(
            originalRequest.header("Owl-TraceId"),
            retryCount
        ) { TraceStrUtils.traceStrV2(retryCount) }

        requestBuilder.header("Owl-TraceId", owlTraceId)

        // 添加 owl TraceId
        requestBuilder.header(
            TraceStrUtils.owlTraceKey,
            TraceStrUtils.makeOwlTraceValue(owlTraceId, originalRequest.url.host)
        )
        // The B3 trace id reuses the Owl id, so both tracing schemes share one value.
        requestBuilder.header("X-B3-TraceId", owlTraceId)

        // X-B3-SpanId
        val spanId = resolveTraceId(
            originalRequest.header("X-B3-SpanId"),
            retryCount
        ) { TraceStrUtils.traceStr(retryCount) }

        requestBuilder.header("X-B3-SpanId", spanId)
        return requestBuilder.build()
    }

    /**
     * Example: abc7 on retry 2 gives abc9; on retry 5, 7+5=12 keeps only the 2, giving abc2. The
     * last character must be a digit, or toInt throws and intercept rethrows it as an IOException.
     */
    private fun resolveTraceId(original: String?, retryCount: Int, generate: () -> String): String {
        return when {
            original.isNullOrEmpty() -> generate()
            retryCount != 0 -> {
                val lastChar = original.last().toString().toInt() + retryCount
                val prefix = original.replace(Regex(".$"), "")
                prefix + lastChar.toString().last()
            }
            else -> original
        }
    }

    /**
     * Headers.get returns the last value for a name, so a repeated header comes out with that
     * single value.
     */
    private fun cleanHeaders(headers: Headers): Headers {
        val builder = Headers.Builder()
        for (name in headers.names()) {
            headers[name]?.let { value ->
                builder.add(name, value)
            }
        }
        return builder.build()
    }

    /**
     * Only scheme, host and port come from the group URL; path, query and fragment stay from the
     * original, and a null group URL leaves it unchanged.
     */
    private fun applyHostOverride(host: HttpUrl?, original: HttpUrl): HttpUrl {
        return host?.let {
            original.newBuilder()
                .scheme(it.scheme)
                .host(it.host)
                .port(it.port)
                .build()
        } ?: original
    }

    private fun applyHostGroup(request: Request): Request {
        val builder = request.newBuilder()
        val urlString = request.url.toString()

        // Handle the special "#url_ignore" case
        if (urlString.contains("#url_ignore")) {
            return rewriteIgnoredUrl(builder, urlString)
        }

        val groupName = HttpConfig.getHostGroupName(request)
        var customHost = request.url

        if (!groupName.isNullOrEmpty()) {
            // An unknown group name maps to an empty string, which does not parse, so
            // applyHostOverride keeps the original URL.
            val groupHost = (HttpConfig.hostGroup[groupName] ?: "").toHttpUrlOrNull()
            builder.removeHeader("group")
            customHost = applyHostOverride(groupHost, request.url)
        }

        return builder.apply {
            customHost?.let { url(it) }
        }.build()
    }

    private fun rewriteIgnoredUrl(builder: Request.Builder, urlString: String): Request {
        val newUrl = urlString.split(Regex("#url_ignore"))
            .dropLastWhile { it.isEmpty() }
            .joinToString("")

        return builder.url(newUrl).build()
    }

    private fun proceedWithRetry(
        chain: Interceptor.Chain,
        baseRequest: Request,
        keptHeaders: Array<Headers?>,
        attempt: Int
    ): Response {
        val updated = addTraceHeaders(baseRequest, attempt)
        // Only the first attempt's headers are stored in the shared slot; later calls leave it
        // alone.
        if (keptHeaders[0] == null) {
            keptHeaders[0] = cleanHeaders(updated.headers)
        }
        return chain.proceed(updated)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val baseRequest = applyHostGroup(chain.request())
            val keptHeaders = arrayOfNulls<Headers>(1)

            if (maxRetries == 0) {
                val response = proceedWithRetry(chain, baseRequest, keptHeaders, attempt = 0)
                // With retries disabled, a 503 is the one code that triggers
                // CurlChannel.INSTANCE.postCurl(); the response is returned either way.
                if (response.code == 503) {
                    CurlChannel.INSTANCE.postCurl()
                }
                return response
            }

            var attempt = 0
            var response: Response? = null

            // attempt is incremented before the body runs, so inside the loop it counts 1 to
            // maxRetries + 1. The first try runs at once and keeps an incoming trace id; with the
            // defaults the retries wait 500, 1000 and 1500 ms.
            while (attempt++ < maxRetries + 1) {
                // An interrupt ends the wait early, and the attempt still runs.
                if (attempt > 1) try {
                    Thread.sleep(retryDelayMs.toLong() * (attempt - 1))
                } catch (_: InterruptedException) {
                }

                try {
                    // The previous attempt's response is closed before a new one is requested.
                    response?.close()

                    response = proceedWithRetry(chain, baseRequest, keptHeaders, attempt - 1)

                    if (response.isSuccessful) return response

                    // 404 and 500 end the loop at once; other failures such as 503 are retried.
                    if (response.code == HttpStatus.HTTP_NOT_FOUND ||
                        response.code == HttpStatus.HTTP_INTERNAL_SERVER_ERROR
                    ) {
                        return response
                    }

                } catch (e: IOException) {
                    // An IOException is swallowed and retried, except on the last attempt, where
                    // it propagates.
                    if (attempt >= maxRetries + 1) throw e
                }
            }

            // Reached only when the last attempt returned a response that is unsuccessful but
            // neither 404 nor 500, so that response is returned.
            return response!!

        } catch (e: IOException) {
            throw e
        } catch (e: Exception) {
            throw IOException(e.toString())
        }
    }
}
