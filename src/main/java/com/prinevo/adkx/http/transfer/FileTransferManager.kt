/*
 * Uploads a file as a multipart form through OkHttp without blocking, and reports start, percent
 * progress, success and failure to an optional IFileTransferListener. The shorter upload overloads
 * pass null for headers or params into the four-argument version. That version builds a client,
 * wraps the file in CountingRequestBody so byte counts become percentages, adds form fields and
 * headers, then enqueues the call and returns it so the caller can cancel it. A private download
 * method streams a response body to disk and reports to the same listener.
 */
package com.prinevo.adkx.http.transfer

import com.prinevo.adkx.ADKXConfig
import com.prinevo.adkx.http.TrustAllCerts
import com.prinevo.adkx.http.dns.HttpDns
import java.io.File
import java.io.IOException
import java.net.URI
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.buffer
import okio.sink

/**
 * 文件传输管理器
 */
class FileTransferManager(val transferListener: IFileTransferListener? = null) {


    fun upload(url: String, file: File):Call?{
        return upload(url, file, null, null)
    }

    fun upload(url: String, file: File, headers: Map<String, String>?):Call? {
        return upload(url, file, headers, null)
    }

    /**
     * 上传文件
     * @param url 上传地址
     * @param file 要上传的文件
     */
    fun upload(url: String, file: File, headers: Map<String, String>?, params: Map<String, String>?):Call? {
        // A missing file is reported through onFailed and yields null; no request is made and
        // onStart is not called.
        if (!file.exists()){
            transferListener?.onFailed(RuntimeException("文件不存在"))
            return null
        }

        // A new client is built for every upload and uses HttpDns for lookups; TrustAllCerts
        // configures it only when ADKXConfig.debugable is set.
        val okhttpClientBuilder = OkHttpClient().newBuilder()

        okhttpClientBuilder.dns(HttpDns)

        if (ADKXConfig.debugable) {
            TrustAllCerts.configureToIgnoreCertificate(okhttpClientBuilder)
        }
        val okHttpClient = okhttpClientBuilder.build()

        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "file",
                file.name,
                CountingRequestBody(file.asRequestBody(), object : CountingRequestBody.ProgressListener {
                    override fun transferred(bytesWritten: Long, contentLength: Long) {
                        // Percent is bytes sent divided by the length, times 100, truncated; for
                        // example, 2500 of 10000 bytes gives 25. This runs on the thread that
                        // writes the request, not the caller's thread.
                        transferListener?.onTransferred((bytesWritten.toFloat() / contentLength * 100).toInt())
                    }

                })
            )

        // Extra form fields follow the file part, in the map's iteration order.
        addParams(requestBody, params)

        val request = Request.Builder()
        appendHeaders(request, headers)
        val requestt = request.url(url).post(requestBody.build()).build()

        // onStart fires before enqueue, so it comes before any progress or result callback.
        transferListener?.onStart()
        val call = okHttpClient.newCall(requestt)
        call.enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                transferListener?.onFailed(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // Only the status code is used, so the body is closed first; success means a 2xx
                // code.
                response.close()
                if (response.isSuccessful) {
                    transferListener?.onSucceeded(file)
                } else {
                    transferListener?.onFailed(RuntimeException("上传失败,$response"))
                }
            }
        })
        return call
    }

    /**
     * 设置一些参数
     */
    private fun addParams(multipartBuilder: MultipartBody.Builder, params: Map<String, String>?) {
        // The check is true only for a non-null, non-empty map, so null or empty params add no
        // fields.
        if (params?.isNullOrEmpty() == false) {
            for (entry in params.entries) {
                multipartBuilder.addFormDataPart(entry.key, entry.value)
            }
        }
    }

    /**
     * 设置一些 header
     */
    private fun appendHeaders(requestBuilder: Request.Builder, headers: Map<String, String>?) {
        // With null or empty headers, the builder keeps whatever headers it had; otherwise
        // headers() replaces them all with this set.
        if (headers?.isNullOrEmpty() == false) {
            val headerBuilder: Headers.Builder = Headers.Builder()
            for (entry in headers.entries) {
                headerBuilder.add(entry.key, entry.value)
            }
            requestBuilder.headers(headerBuilder.build())
        }
    }


    /**
     * Names the file after the last segment of the URL path; for example, a path of /a/b.apk gives
     * path/b.apk. It creates missing directories and deletes an existing file of that name so the
     * download starts from empty.
     */
    private fun createFile(url: String, path: String): File {
        val fileUrl = URI(url)
        val fileName = File(fileUrl.path).name
        val fileParent = File(path)
        if (!fileParent.exists()) {
            fileParent.mkdirs()
        }
        val file = File(path, fileName)
        if (file.exists()){
            file.delete()
        }
        return file
    }

    /**
     * Downloads the URL into a file under path using a plain client without HttpDns. It returns
     * the call at once, and a non-2xx status, a missing body or any exception goes to onFailed.
     */
    private fun downloadFile(url: String, path: String) : Call {
        val okModel = OkHttpClient()
        val request = Request.Builder().url(url).build()
        val newCall = okModel.newCall(request)
        newCall.enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                transferListener?.onFailed(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (!response.isSuccessful) {
                        throw Exception("下载失败，请求资源失败")
                    }
                    /**
                     * body，如果是文件流，就是文件流的大小
                     */
                    val body: ResponseBody = response.body ?: throw Exception("下载失败，请求资源失败")
                    // OkHttp reports -1 here when the server sends no length.
                    val totalLength = body.contentLength()

                    val source = body.source()
                    val file = createFile(url, path)

                    val sink: BufferedSink = file.sink().buffer()
                    // use closes both the file sink and the network source, even if reading
                    // throws.
                    sink.use {
                        source.use {
                            val sinkBuffer = sink.buffer
                            var readSize = 0L
                            while (true) {
                                // Reads up to 10 KiB straight into the sink's buffer, with no
                                // extra copy; -1 marks the end of the stream.
                                var read = source.read(sinkBuffer, 1024 * 10L)
                                if (read == -1L) {
                                    break
                                }
                                // Writes whole buffered segments to the file so memory stays
                                // small, and leaves the partial last segment for the final flush.
                                sink.emitCompleteSegments()
                                readSize += read
                                // For example, 30720 of 102400 bytes read gives 30.
                                val percent = ((100 * readSize) / totalLength).toInt()
                                transferListener?.onTransferred(percent)
                            }
                            sink.flush()
                        }
                    }

                } catch (e: Exception) {
                    transferListener?.onFailed(e)
                }
            }

        })
        return newCall
    }
}
