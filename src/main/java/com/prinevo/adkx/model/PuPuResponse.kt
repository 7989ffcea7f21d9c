/*
 * Holds one server reply, with payload, errcode, errmsg and count, list, pager and t fields, and
 * builds success, error and loading replies through companion factories. success() judges a reply
 * by errCode alone, while status only tags which factory built it.
 */
package com.prinevo.adkx.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.prinevo.adkx.http.Pager

class PuPuResponse<T> constructor(
        var status: Int = SUCCESS,
        @Expose
        var data: T? = null,
        @Expose
        @SerializedName("errcode")
        var errCode: Int = 0,
        @Expose
        @SerializedName("errmsg")
        var errMsg: String? = null
) {

    @Expose
    var count: Int = 0

    @Expose
    var list: T? = null

    @Expose
    var pager: Pager? = null

    @Expose
    @SerializedName("t")
    var t: T? = null

    /**
     * 是否是成功
     * */
    fun success(): Boolean = errCode == 0

    /**
     * These status values differ from Resource's (LOADING is 0 here but 2 there), so the two sets
     * cannot be compared with each other.
     */
    companion object {
        const val SUCCESS: Int = 1
        const val ERROR: Int = 2
        const val LOADING = 0

        fun <T> success(data: T? = null): PuPuResponse<T> {
            val isPuPuResponse = data is PuPuResponse<*>
            // When data is itself a PuPuResponse, its errCode and errMsg are copied, so an inner
            // errCode of 5 makes success() false. Otherwise errCode is 0 and errMsg is empty.
            return PuPuResponse(
                    status = SUCCESS,
                    data = data,
                    errCode = if (isPuPuResponse) (data as? PuPuResponse<*>)?.errCode ?: 0 else 0,
                    errMsg = if (isPuPuResponse) (data as? PuPuResponse<*>)?.errMsg else ""
            )
        }

        fun <T> error(msg: String? = "系统繁忙，请稍后再试", data: T? = null): PuPuResponse<T> {
            return PuPuResponse(status = ERROR, data = data, errCode = -1, errMsg = msg)
        }

        /**
         * With errCode 0, success() also returns true for a loading reply.
         */
        fun <T> loading(data: T? = null): PuPuResponse<T> = PuPuResponse(status = LOADING, data = data, errCode = 0, errMsg = null)
    }
}
