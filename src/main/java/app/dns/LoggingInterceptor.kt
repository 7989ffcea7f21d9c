/*
 * Logs each HTTP call as one JSON entry built with LogEntry: request details and a readable body
 * are recorded before the call proceeds, then status, headers, timing and a copy of the response
 * body afterwards. Bodies are read from in-memory copies, so the request that is sent and the
 * response returned to the caller stay readable. The finished entry goes to the optional sink
 * through AsyncRunner, also when the call throws.
 */
package app.dns

import async.AsyncRunner
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.GzipSource
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

class LoggingInterceptor(private val logSink: ((String) -> Unit)?) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body
        val connection = chain.connection()
        val logEntry = LogEntry()
        logEntry.setUrl(request.url.toString())
        logEntry.setMethod(request.method)
        logEntry.setConnection(connection?.protocol().toString())
        // Iterable toMap keeps only the last value of a repeated header name, and Authorization is
        // removed from this logged copy only.
        request.headers.toMap(logEntry.getRequestHeaders())
        logEntry.getRequestHeaders().remove("Authorization")

        val headers = request.headers
        if (requestBody != null) {
            val contentType = requestBody.contentType()
            if (contentType != null && headers["Content-Type"] == null) {
                StringBuilder().append("Content-Type: ").append(contentType)
            }
        }
        // Bodies that are absent, compressed with something other than gzip, duplex, one-shot or
        // multipart are not read; only a note goes into the message.
        if (requestBody == null) {
            logEntry.setMessage(logEntry.getMessage() + "requestBody is null.")
        } else if (headers.isEncoded()) {
            logEntry.setMessage(logEntry.getMessage() + "END " + request.method + " (encoded body omitted).")
        } else if (requestBody!!.isDuplex()) {
            logEntry.setMessage(logEntry.getMessage() + "END " + request.method + " (duplex request body omitted).")
        } else if (requestBody!!.isOneShot()) {
            logEntry.setMessage(logEntry.getMessage() + "END " + request.method + " (one-shot body omitted).")
        } else if (requestBody is MultipartBody) {
            logEntry.setMessage(logEntry.getMessage() + "END " + request.method + " (multipart body omitted).")
        } else {
            val buffer = Buffer()
            // Writing into a separate buffer copies the body without consuming it, so the request
            // can still be sent afterwards.
            requestBody!!.writeTo(buffer)
            val contentType = requestBody!!.contentType()
            val charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
            logEntry.setRequestBody(
                if (buffer.isPlaintext()) buffer.readString(charset)
                else "END " + request.method + " (binary " + requestBody!!.contentLength() + "-byte body omitted)"
            )
        }

        val startNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            // This replaces any earlier message, and the entry is logged before the exception is
            // rethrown.
            logEntry.setMessage("HTTP FAILED: $e")
            logAsync(logEntry.toString())
            throw e
        }

        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        logEntry.setTookMs(tookMs)

        val responseBody = response.body
        // The length is read before buffering and is -1 when unknown, so below only a declared
        // length of exactly 0 skips the body text.
        val contentLength = responseBody!!.contentLength()
        logEntry.setResponseCode(response.code)
        logEntry.setResponseHeaders(response.headers.toMap())
        val headersresponse = response.headers
        if (response.promisesBody()) {
            if (response.headers.isEncoded()) {
                logEntry.setMessage("body编码无法解析${response.headers["Content-Encoding"]}")
            } else {
                val source = responseBody.source()
                source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                // This is the source's own buffer and later reads go through clones, so the caller
                // still receives the whole body.
                var buffer = source.buffer
                // isEncoded does not count gzip as encoded, so gzip bodies reach here; the
                // compressed bytes are inflated from a clone into a fresh buffer.
                if ("gzip".equals(headersresponse["Content-Encoding"], ignoreCase = true)) {
                    GzipSource(buffer.clone()).use { gzippedResponseBody ->
                        buffer = Buffer()
                        buffer.writeAll(gzippedResponseBody)
                    }
                }
                val contentType = responseBody.contentType()
                val charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8

                if (!buffer.isPlaintext()) {
                    logEntry.setMessage("END HTTP (binary " + buffer.size + "-byte body omitted)")
                } else if (contentLength != 0L) {
                    logEntry.setResponseBody(buffer.clone().readString(charset))
                }
            }
        }
        logAsync(logEntry.toString())
        return response
    }

    private fun logAsync(logBody: String) {
        AsyncRunner.execute {
            deliverLog(logBody)
        }
    }

    private fun deliverLog(logBody: String) {
        logSink?.invoke(logBody)
    }

    /**
     * A body counts as encoded only when Content-Encoding is present and is neither identity nor
     * gzip, for example br or deflate.
     */
    private fun Headers.isEncoded(): Boolean {
        val contentEncoding = this["Content-Encoding"] ?: return false
        return !contentEncoding.equals("identity", ignoreCase = true) &&
                !contentEncoding.equals("gzip", ignoreCase = true)
    }
}
