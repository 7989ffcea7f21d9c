package storage.kv

/**
 * Key-value storage in named scopes. The overloads without a scope use the default store.
 * A null default gives the type's own default (false, 0, null).
 */
interface KvStore {
    fun getBoolean(key: String, default: Boolean?): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun getString(key: String, default: String?): String?

    fun getBoolean(scope: String, key: String, default: Boolean?): Boolean
    fun putBoolean(scope: String, key: String, value: Boolean)
    fun getInt(scope: String, key: String, default: Int?): Int
    fun putInt(scope: String, key: String, value: Int)
    fun getLong(scope: String, key: String, default: Long?): Long
    fun putLong(scope: String, key: String, value: Long)
    fun putFloat(scope: String, key: String, value: Float)
    fun putDouble(scope: String, key: String, value: Double)
    fun getString(scope: String, key: String, default: String?): String?
    fun putString(scope: String, key: String, value: String?)
    fun containsKey(scope: String, key: String): Boolean
}
