/*
 * Inspects a failed OkHttp request. The first overload evaluates the exception message, the URL,
 * the tag, the decoded body, the device brand and model and the network type inside a try block
 * that prints any error. The second overload passes a response on only when its code differs from
 * HttpStatus.HTTP_SUCCESS.
 */
package com.prinevo.adkx.util

import android.os.Build
import com.prinevo.adkx.exception.PuPuHttpException
import com.prinevo.adkx.http.HttpStatus
import com.prinevo.adkx.http.NetworkStatusMonitor
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

object BugUtils {

    fun postException(e: Exception?, request: Request) {
        try {
            e?.message
            request.url.toString()
            val requestBody: RequestBody? = request.body
            request.tag()
            if (requestBody != null) {
                val buffer = Buffer()
                // Copies the body into an in-memory buffer to read it as text. The charset comes
                // from the Content-Type, such as "text/plain; charset=GBK", and UTF-8 is used when
                // none is given.
                requestBody.writeTo(buffer)
                var charset: Charset = Charset.forName("UTF-8")
                val contentType: MediaType? = requestBody.contentType()
                if (contentType != null) {
                    charset = contentType.charset(charset) ?: charset
                }
                val requestBodyContent = buffer.readString(charset)
            }
            Build.BRAND + "_" + Build.MODEL
            NetworkStatusMonitor.networkTypeName
        } catch (ex: Exception) {
            ex.printStackTrace()

        }
    }

    fun postException(response: Response?, request: Request) {
        // A null response and a success code both produce nothing.
        if (response != null && response.code != HttpStatus.HTTP_SUCCESS) {
            postException(
                    PuPuHttpException(message = "请求异常,Http Code:" + response.code), request)

        }
    }
}
