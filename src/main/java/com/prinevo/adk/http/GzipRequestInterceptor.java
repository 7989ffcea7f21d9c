/*
 * OkHttp interceptor that compresses a request body on the fly, but only for requests that already
 * declare gzip content encoding. The body is first wrapped in a streaming gzip body of unknown
 * length. That wrapper is then written fully into an in-memory buffer, so the request carries an
 * exact Content-Length instead of a streamed body.
 */
package com.prinevo.adk.http;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * {@link Interceptor} that gzip the http request body, greatly reduce upload data.
 *
 */
@Deprecated
public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null) {
            return chain.proceed(originalRequest);
        }
        String s = originalRequest.header("Content-Encoding");
        // Only an exact "gzip" header triggers compression; any other value, or no header at all,
        // sends the body unchanged.
        if ("gzip".equals(s)) {
            Request compressedRequest = originalRequest.newBuilder()
                    .method(originalRequest.method(), forceContentLength(gzip(originalRequest.body())))
                    .build();
            return chain.proceed(compressedRequest);
        }
        return chain.proceed(originalRequest);
    }

    /**
     * Writes the whole body into memory once, so the length can be reported up front. The cost is
     * holding the complete compressed payload in RAM.
     */
    public RequestBody forceContentLength(final RequestBody requestBody) throws IOException {
        final Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // snapshot copies the buffer without consuming it, so writeTo can run more than
                // once and send the same bytes each time, as on a retried call.
                sink.write(buffer.snapshot());
            }
        };
    }

    /**
     * Returns a lazy wrapper: compression happens each time writeTo runs, reading from the
     * original body.
     */
    public RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // Returning -1 tells OkHttp the length is unknown; forceContentLength replaces it
                // with the real size.
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the gzip stream and writes its trailer; skipping it would leave
                // the compressed data incomplete.
                gzipSink.close();
            }
        };
    }
}
