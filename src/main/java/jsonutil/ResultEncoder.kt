package jsonutil

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** The one Gson of the log SDK and the logging plugin. */
object ResultEncoder {
    val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    /** Null when [json] is null or does not fit [type]. */
    fun <T> decode(json: JsonElement?, type: Type): T? = try {
        gson.fromJson<T>(json, type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
