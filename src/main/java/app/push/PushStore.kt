package app.push

import android.content.Context

/**
 * 推送消息存储（SharedPreferences），保存未送达的点击消息
 */
class PushStore private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("push_store", Context.MODE_PRIVATE)

    fun put(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String? = preferences.getString(key, null)

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    /**
     * The click is being delivered now: the stored copy is taken out, so it is not reported again.
     */
    fun emitClickMessage(key: String): String? = getString(key).also { remove(key) }

    companion object {
        fun getInstance(context: Context) = PushStore(context)
    }
}
