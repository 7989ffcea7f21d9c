/*
 * Wraps one named private SharedPreferences file of the app taken from Utils.getApp(). Each
 * getInstance call builds a new wrapper, and writes go through apply, so they return before
 * reaching disk.
 */
package util

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/** The app's SharedPreferences file of the given name. */
class SpManager private constructor(private val sp: SharedPreferences) {

    /**
     * A stored null string comes back as defValue.
     */
    fun getString(key: String, defValue: String): String = sp.getString(key, defValue) ?: defValue

    fun getLong(key: String, defValue: Long): Long = sp.getLong(key, defValue)

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    companion object {
        fun getInstance(name: String) = SpManager(Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
