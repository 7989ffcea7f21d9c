/*
 * Wraps a result with a status tag, a code and a message for callers. success() lifts the code and
 * message out of a PuPuResponse payload.
 */
package com.prinevo.adkx.model

data class Resource<out T>(val status: Int, val data: T?, val code: Int?, val message: String?) {

    companion object {
        const val SUCCESS: Int = 0
        const val ERROR: Int = 1
        const val LOADING = 2

        fun <T> success(data: T? = null): Resource<T> {
            val isPuPuResponse = data is PuPuResponse<*>
            // For a PuPuResponse payload with errcode 3 and a null errmsg, code is 3 and message
            // is null. Any other payload gets code 0 and an empty message.
            return Resource(
                    status = SUCCESS,
                    data = data,
                    code = if (isPuPuResponse) (data as PuPuResponse<*>).errCode else 0,
                    message = if (isPuPuResponse) (data as PuPuResponse<*>).errMsg else ""
            )
        }

        fun <T> error(msg: String, code: Int? = -1, data: T? = null): Resource<T> {
            return Resource(status = ERROR, data = data, code = code, message = msg)
        }

        fun <T> loading(data: T? = null): Resource<T> = Resource(status = LOADING, code = 0, data = data, message = null)
    }
}
