/*
 * Wraps another request body so each chunk written to the network is counted, and reports the
 * running total with the delegate's length to a ProgressListener. Length and media type pass
 * straight through from the delegate; only writeTo adds counting.
 */
package com.prinevo.adkx.http.transfer

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

open class CountingRequestBody(
    var requestBodyDelegate: RequestBody,
    var progressListener: ProgressListener
) : RequestBody() {

    //获取请求数据大小
    override fun contentLength(): Long {
        return try {
            requestBodyDelegate.contentLength()
        } catch (e: IOException) {
            e.printStackTrace()
            -1
        }
    }

    // 获取请求数据类型
    override fun contentType(): MediaType? {
        return requestBodyDelegate.contentType()
    }

    // 写入
    override fun writeTo(sink: BufferedSink) {
        // 进行转接
        countingSink = CountingSink(sink)
        val bufferedSink: BufferedSink = countingSink!!.buffer()
        requestBodyDelegate.writeTo(bufferedSink)
        // The buffered wrapper holds bytes until flushed, so without this flush the tail of the
        // body would never reach the counting sink or the real sink.
        bufferedSink.flush()
    }

    private var countingSink: CountingSink? = null

    inner class CountingSink(delegate: Sink?) : ForwardingSink(delegate!!) {
        /**
         * Starts at zero for each writeTo call, because writeTo creates a new CountingSink each
         * time.
         */
        private var bytesWritten: Long = 0

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            bytesWritten += byteCount
            // The length is read again on every write and is -1 if the delegate throws
            // IOException.
            progressListener.transferred(bytesWritten, contentLength())
        }
    }

    interface ProgressListener {
        fun transferred(bytesWritten: Long, contentLength: Long)
    }
}
