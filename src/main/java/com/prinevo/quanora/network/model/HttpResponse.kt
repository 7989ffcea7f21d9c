/*
 * Wraps a server reply holding an error code, a message and a raw JSON payload, which callers
 * decode on demand into a model by class or by reflective Type.
 */
package com.prinevo.quanora.network.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import jsonutil.ResultEncoder
import java.lang.reflect.Type

class HttpResponse(
    @SerializedName("errcode")
    var errorCode: Int? = null,
    @SerializedName("errmsg")
    var errorMessage: String? = null,
    @SerializedName("data")
    var data: JsonElement? = null
) {
    /**
     * 获取数据model
     */
    inline fun <reified T> getDataModel(): T? {
        // Any Gson exception is printed and turned into null, so null can mean either absent data
        // or a payload that failed to parse.
        return try {
            ResultEncoder.gson.fromJson(data, T::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取数据model, 使用Type
     */
    fun <T> getDataModel(typeOfT: Type): T? {
        // Takes a Type so that generic targets such as lists, which T::class.java cannot express,
        // can be decoded.
        return ResultEncoder.decode(data, typeOfT)
    }

    /**
     * 请求是否成功
     * @return errCode == 0
     */
    fun isSuccess(): Boolean {
        // A missing errorCode counts as failure, the same as any non-zero code.
        return this.errorCode == 0
    }

    override fun toString(): String {
        return "HttpResponse(errorCode=$errorCode, errorMessage=$errorMessage, data=$data)"
    }
}
