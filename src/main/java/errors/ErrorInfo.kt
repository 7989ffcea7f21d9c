package errors

import com.prinevo.jssdk.Response

/** An error of a jssdk handler, with what it was handling (url and body). */
class ErrorInfo(cause: Exception, val info: String) : Exception(info, cause)

/** Thrown by a handler to answer JS with its own response (code and message) instead of -9999. */
class ResponseException(private val response: Response<*>) : Exception(response.errmsg) {
    fun toResponse(): Response<*> = response
}
