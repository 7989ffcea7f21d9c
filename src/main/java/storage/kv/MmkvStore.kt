/*
 * Implements KvStore on MMKV: unscoped calls use the default MMKV instance, and scoped calls use
 * one MMKV instance per scope ID, cached in a map. Reads open a scope only if a file with that
 * name already exists in the MMKV root directory, so reading a scope that was never written
 * returns the caller's default or a zero value, while every write opens or creates its scope.
 */
package storage.kv

import com.tencent.mmkv.MMKV
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 基于 MMKV 的 KvStore 实现。
 */
class MmkvStore : KvStore {
    /**
     * Cache of opened instances keyed by scope ID, shared by openScope and openIfExists.
     */
    private val instances = ConcurrentHashMap<String, MMKV>()
    private val defaultKv by lazy { MMKV.defaultMMKV() }

    private fun openScope(scope: String): MMKV {
        return instances[scope] ?: MMKV.mmkvWithID(scope).apply { instances[scope] = this }
    }

    /**
     * Looks in the cache before checking the file, so a scope opened earlier is returned without
     * touching the disk.
     */
    private fun openIfExists(scope: String): MMKV? {
        instances[scope]?.let { return it }
        val rootDir = MMKV.getRootDir()
        val filePath = File(rootDir, scope)
        return if (filePath.exists()) openScope(scope) else null
    }

    override fun getBoolean(key: String, default: Boolean?): Boolean {
        // A null default falls back to the one-argument decodeBool, so MMKV's own default applies.
        return if (default == null) {
            defaultKv.decodeBool(key)
        } else {
            defaultKv.decodeBool(key, default)
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
        defaultKv.encode(key, value)
    }

    override fun getString(key: String, default: String?): String? {
        return if (default == null) defaultKv.decodeString(key) else defaultKv.decodeString(key, default)
    }

    override fun getBoolean(scope: String, key: String, default: Boolean?): Boolean {
        // For a missing scope, getBoolean("a", "k", null) returns false and getBoolean("a", "k",
        // true) returns true, and "a" is not opened.
        val kv = openIfExists(scope) ?: return default ?: false
        return if (default == null) kv.decodeBool(key) else kv.decodeBool(key, default)
    }

    override fun putBoolean(scope: String, key: String, value: Boolean) {
        val kv = openScope(scope)
        kv.encode(key, value)
    }

    override fun getInt(scope: String, key: String, default: Int?): Int {
        val kv = openIfExists(scope) ?: return default ?: 0
        return if (default == null) kv.decodeInt(key) else kv.decodeInt(key, default)
    }

    override fun putInt(scope: String, key: String, value: Int) {
        val kv = openScope(scope)
        kv.encode(key, value)
    }

    override fun getLong(scope: String, key: String, default: Long?): Long {
        val kv = openIfExists(scope) ?: return default ?: 0L
        return if (default == null) kv.decodeLong(key) else kv.decodeLong(key, default)
    }

    override fun putLong(scope: String, key: String, value: Long) {
        val kv = openScope(scope)
        kv.encode(key, value)
    }

    override fun putFloat(scope: String, key: String, value: Float) {
        val kv = openScope(scope)
        kv.encode(key, value)
    }

    override fun putDouble(scope: String, key: String, value: Double) {
        val kv = openScope(scope)
        kv.encode(key, value)
    }

    override fun getString(scope: String, key: String, default: String?): String? {
        val kv = openIfExists(scope) ?: return default
        return if (default == null) kv.decodeString(key) else kv.decodeString(key, default)
    }

    override fun putString(scope: String, key: String, value: String?) {
        val kv = openScope(scope)
        kv.encode(key, value)
    }

    /**
     * Returns false when the scope file does not exist, without creating it.
     */
    override fun containsKey(scope: String, key: String): Boolean {
        return openIfExists(scope)?.contains(key) ?: false
    }
}
