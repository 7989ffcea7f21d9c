/*
 * Models the server's JSON envelope read through Gson and converts it into a success wrapper or an
 * error wrapper. process checks errcode, create classifies throwables, and combineResponse bundles
 * several results into one success.
 */
package com.prinevo.adkx.http.model

import androidx.annotation.VisibleForTesting
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.prinevo.adk.bean.Pager
import com.prinevo.adkx.exception.ServerException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

open class PuPuResponse2<T> {

    /**
     * Both t and data may hold the payload; PuPuSuccessResponse.body prefers data.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    @Expose @SerializedName("t") open var t: T? = null //数据响应体

    /**
     * Zero means success; process treats any other value as a server error.
     */
    @Expose @SerializedName("errcode") open var errCode: Int = 0
    @Expose @SerializedName("errmsg") open var errMsg: String? = null

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    @Expose open var data: T? = null
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    @Expose open var list: T? = null
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    @Expose open var pager: Pager? = null
    @Expose @SerializedName("search_after") open var searchAfter: String? = null

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    @Expose open var count: Int = 0

    companion object {

        /**
         * as? yields null when the argument is not a List. Element types go unchecked because of
         * erasure, so entries of any type pass through.
         */
        fun <T> combineResponse(responseList: List<Any?>): PuPuResponse2<T> {
            val success = PuPuSuccessResponse<T>(null)
            success.responseList = responseList as? List<PuPuResponse2<T>>
            return success
        }

        /**
         * code defaults to -1 for failures that carry no server code.
         */
        fun <T> create(code: Int = -1, error: Throwable): PuPuErrorResponse<T> {

            // Unknown host, socket timeout and connect failures get a null message; all other
            // errors keep error.message.
            return when (error) {
                is UnknownHostException,
                is SocketTimeoutException,
                is ConnectException -> {
                    PuPuErrorResponse(code, throwable = error)
                }
                else -> {
                    PuPuErrorResponse(code, error.message, error)
                }
            }
        }

        fun <T> process(response: PuPuResponse2<T>): PuPuResponse2<T> {
            // For example, errcode 401 yields a PuPuErrorResponse with code 401 and a
            // ServerException built from errmsg, while errcode 0 wraps the same response as a
            // success.
            return if (response.errCode != 0) {
                create(response.errCode, ServerException(response.errMsg))
            } else {
                PuPuSuccessResponse(response)
            }
        }
    }
}
