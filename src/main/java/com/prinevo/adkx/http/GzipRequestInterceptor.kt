package com.prinevo.adkx.http

import httpclient.HttpInterceptor
import httpclient.HttpMediaType
import httpclient.HttpRequest
import httpclient.HttpRequestBody
import httpclient.HttpResponse
import iobuffer.BufferedDataSink
import iobuffer.DataBuffer
import iobuffer.DataStreams
import iobuffer.GzipDataSink

/**
 * Compresses only bodies whose request already declares gzip; that header is kept, so the server
 * knows to inflate.
 */
class GzipRequestInterceptorKt : HttpInterceptor {

    /**
     * Writes the whole body into memory once so its length is known up front; that copy is sent
     * instead of streaming.
     */
    fun forceContentLength(requestBody: HttpRequestBody): HttpRequestBody {
        val buffer = DataBuffer()
        requestBody.writeTo(buffer)
        return object : HttpRequestBody() {
            override fun contentType(): HttpMediaType? {
                return requestBody.contentType()
            }

            override fun contentLength(): Long {
                return buffer.size()
            }

            override fun writeTo(sink: BufferedDataSink) {
                sink.write(buffer.readByteString())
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
                val gzipSink = DataStreams.buffer(GzipDataSink(sink))
                body?.writeTo(gzipSink)
                // Closing flushes the gzip trailer; without it the compressed data is truncated.
                gzipSink.close()
            }
        }
    }

    override fun intercept(chain: HttpInterceptor.RequestChain): HttpResponse {
        val originalRequest: HttpRequest = chain.request()
        // The header must equal "gzip" exactly; any other value, or a request without a body,
        // passes through untouched.
        if (originalRequest.body() == null || "gzip" != originalRequest.header("Content-Encoding")) {
            return chain.proceed(originalRequest)
        }
        // Compression runs eagerly inside forceContentLength, so the request gets a fixed length
        // instead of -1.
        val compressedRequest: HttpRequest = originalRequest.newBuilder()
            .method(originalRequest.method(), forceContentLength(gzip(originalRequest.body())))
            .build()
        return chain.proceed(compressedRequest)
    }
}
