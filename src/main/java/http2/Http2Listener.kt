/*
 * Receives HTTP/2 stream events: incoming data, request headers, response headers and stream
 * resets, each tagged with a stream id. NO_OP provides an implementation that drops everything
 * while keeping the data source in step.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/**
 * Callbacks for HTTP/2 stream events.
 */
interface Http2Listener {

    companion object {
        /** A listener that takes no action. */
        @JvmField
        val NO_OP: Http2Listener = object : Http2Listener {
            // NO_OP skips exactly length bytes, so the source stays positioned at whatever follows
            // this frame's payload.
            override fun onData(streamId: Int, source: BufferedSource, length: Int,
                                inFinished: Boolean): Boolean {
                source.skip(length.toLong())
                return true
            }

            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean {
                // All three Boolean callbacks in NO_OP return true, and its reset callback does
                // nothing.
                return true
            }

            override fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>,
                                           inFinished: Boolean): Boolean {
                return true
            }

            override fun onRstStream(streamId: Int, errorCode: ErrorCode) {
            }
        }
    }

    /**
     * NO_OP shows the contract for source: length bytes of it belong to this call and are consumed
     * here.
     */
    fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean

    fun onRstStream(streamId: Int, errorCode: ErrorCode)
}
