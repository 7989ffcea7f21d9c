/*
 * Routes every JSON conversion through one shared Gson instance, which is created on first use,
 * and adds a helper that decodes a JSON array element by element.
 */
package com.prinevo.infra.apm.internal.utils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import app.util.HexDigestUtil

object JsonUtil {
    val gson: Gson
        get() = GsonHolder.gson

    @JvmStatic
    fun toJson(o: Any?): String {
        return gson.toJson(o)
    }

    fun <T> fromJson(json: String?, typeToken: TypeToken<T>): T? {
        return gson.fromJson(json, typeToken.type)
    }

    fun <T> fromJson(json: String?, type: Type?): T? {
        return gson.fromJson(json, type)
    }

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>?): T? {
        return gson.fromJson(json, clazz)
    }

    fun <T> fromJsonList(json: String?, clazz: Class<T>?): List<T>? {
        // Returns null when HexDigestUtil.isEmpty reports the input as empty, before any parsing
        // happens.
        if (HexDigestUtil.isEmpty(json)) {
            return null
        }
        val mList: MutableList<T> =
            ArrayList()
        // The input must be a JSON array; asJsonArray throws on an object or primitive, and that
        // exception is not caught here.
        val array: JsonArray = JsonParser().parse(json).asJsonArray
        for (elem in array) {
            mList.add(gson.fromJson<T>(elem, clazz))
        }
        return mList
    }

    /**
     * The holder is initialized only when gson is first read, and JVM class initialization makes
     * that creation happen once.
     */
    private object GsonHolder {
        val gson = Gson()
    }
}
