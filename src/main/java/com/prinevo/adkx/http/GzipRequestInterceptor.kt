/*
 * Compresses outgoing request bodies with gzip, but only when the request already carries a
 * "Content-Encoding: gzip" header. intercept checks that header and the body, wraps the body in a
 * streaming gzip body, then passes it through forceContentLength. That step produces the
 * compressed bytes once, in memory, so a real length can be reported. Requests without a body, or
 * with any other encoding value, go through unchanged.
 */
package com.prinevo.adkx.http

import okhttp3.Interceptor as HttpInterceptor
import okhttp3.MediaType as HttpMediaType
import okhttp3.Request as HttpRequest
import okhttp3.RequestBody as HttpRequestBody
import okhttp3.Response as HttpResponse
import okio.BufferedSink as BufferedDataSink
import okio.Buffer as DataBuffer
import okio.GzipSink as GzipDataSink
import okio.buffer

class GzipRequestInterceptorKt : HttpInterceptor {

    /**
     * Writes the whole body into memory once so its length is known up front; that copy is sent
     * instead of streaming, as often as the body is written (logging, retries).
     */
    fun forceContentLength(requestBody: HttpRequestBody): HttpRequestBody {
        val buffer = DataBuffer()
        requestBody.writeTo(buffer)
        return object : HttpRequestBody() {
            override fun contentType(): HttpMediaType? {
                return requestBody.contentType()
            }

            override fun contentLength(): Long {
                return buffer.size
            }

            override fun writeTo(sink: BufferedDataSink) {
                sink.write(buffer.snapshot())
            }
        }
    }

    fun gzip(body: HttpRequestBody?): HttpRequestBody {
        return object : HttpRequestBody() {
            override fun contentType(): HttpMediaType? {
                return body?.contentType()
            }

            override fun contentLength(): Long {
                return -1 // We don't know the compressed length in advance!
            }

            override fun writeTo(sink: BufferedDataSink) {
                // The buffered wrapper lets the original body write in small pieces, and closing
                // it writes the gzip trailer; without the close the compressed stream would end
                // incomplete.
                val gzipSink = GzipDataSink(sink).buffer()
                body?.writeTo(gzipSink)
                gzipSink.close()
            }
        }
    }

    override fun intercept(chain: HttpInterceptor.Chain): HttpResponse {
        val originalRequest: HttpRequest = chain.request()
        // The header value must equal "gzip" exactly, so a request marked "GZIP" is sent
        // uncompressed.
        if (originalRequest.body == null || "gzip" != originalRequest.header("Content-Encoding")) {
            return chain.proceed(originalRequest)
        }
        // Gzip is applied before forceContentLength, so the buffered size is the compressed size;
        // newBuilder keeps the method, URL and headers of the original request.
        val compressedRequest: HttpRequest = originalRequest.newBuilder()
            .method(originalRequest.method, forceContentLength(gzip(originalRequest.body)))
            .build()
        return chain.proceed(compressedRequest)
    }
}
