/*
 * Shows a failed request to the user as a short toast, prints the stack trace, and always reports
 * the error as handled.
 */
package com.prinevo.adkx.http.interceptor

import android.widget.Toast
import com.prinevo.adkx.ADKXConfig
import com.prinevo.adkx.http.core.StateHandler
import java.io.IOException
import retrofit2.HttpException

class DefaultErrorHandler(private val defaultMsg: String = "网络不给力，请重试！") :
    ErrorHandler {

    override fun handle(
        handler: StateHandler,
        code: Int,
        message: String?,
        throwable: Throwable
    ): Boolean {
        var msg = message
        // HTTP and I/O failures always replace the passed message with their own text. Other
        // throwables keep a non-null message, or else fall back to the throwable's message, then
        // to defaultMsg when that is null or empty.
        when (throwable) {
            is HttpException -> {
                msg = "网络异常\t${throwable.code()}\t${throwable.message()}"
            }
            is IOException -> {
                msg = "网络异常\t$throwable"
            }
            else -> {
                if (msg == null) {
                    msg = throwable.message
                    if (msg.isNullOrEmpty()) {
                        msg = defaultMsg
                    }
                }
            }
        }
        Toast.makeText(ADKXConfig.application, msg, Toast.LENGTH_SHORT).show()
        throwable.printStackTrace()
        // Returning true stops an ErrorHandleChain here, so any handler added after this one never
        // runs.
        return true
    }
}
