/*
 * Folds old per-scope MMKV files into the layout that resolveScope and scopedKey describe.
 * mergeScopeSet runs only while a flag in the default store is unset. It scans the MMKV root
 * directory, guesses each value's type with readTypedValue, and rewrites keys not yet present
 * through MmkvInitializer.storage under their original scope name. migratedScopes only feeds the
 * final log and is then cleared.
 */
package storage.kv

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import app.device2.MmkvInitializer
import com.tencent.mmkv.MMKV
import java.io.File

/**
 * MMKV scope 的迁移器，并负责将 (scope, key) 映射为合并后的 scope 与 key。
 */
internal object ScopeMigrator {
    private val migratedScopes = HashSet<String>()

    internal data class ItemData(
        val type: Int,
        val value: Any?,
    )

    /**
     * MMKV 不记录值的类型，依次按字符串、浮点数、整数解码来推断。
     */
    internal fun readTypedValue(
        mmkv: MMKV,
        key: String,
    ): ItemData? {
        val string = mmkv.decodeString(key)
        if (!TextUtils.isEmpty(string)) {
            val first = string!![0]
            return if (first == '\u0001') {
                ItemData(6, mmkv.decodeStringSet(key))
            } else {
                ItemData(5, string)
            }
        }
        val float = mmkv.decodeFloat(key)
        val double = mmkv.decodeDouble(key)
        // compareTo treats NaN as equal to NaN, which == does not; only exactly +0.0 or NaN counts
        // as empty.
        val floatEmpty = float.compareTo(0.0f) == 0 || float.compareTo(Float.NaN) == 0
        val doubleEmpty = double.compareTo(0.0) == 0 || double.compareTo(Double.NaN) == 0
        if (floatEmpty && doubleEmpty) {
            val int32 = mmkv.decodeInt(key)
            val int64 = mmkv.decodeLong(key)
            // If the int and long readings differ, say 1 and 4294967297, the key is typed 2 and
            // keeps the long; if they agree, it is typed 1.
            return if (int32.toLong() != int64) {
                ItemData(2, int64)
            } else {
                ItemData(1, int32)
            }
        }
        // Widening exposes lost precision: a float reading of 0.1f becomes 0.10000000149011612,
        // which differs from a double reading of 0.1, so the key is typed 4; equal readings give
        // type 3.
        return if (double.compareTo(float.toDouble()) != 0) {
            ItemData(4, double)
        } else {
            ItemData(3, float)
        }
    }

    private fun scanScopeFiles() {
        val files = File(MMKV.getRootDir()).listFiles()
        for (file in files) {
            val scope = file.name
            // Skips .crc companion files and shared scopes, whose keys need no prefixing; every
            // other file is opened as a scope and migrated.
            if (scope.endsWith(".crc")) {
                continue
            }
            // shared scope无需对key进行处理。
            if (scope in ScopeRegistry.sharedScopes) {
                continue
            }
            val mmkv = MMKV.mmkvWithID(scope)
            if (scope !in ScopeRegistry.userScopes) {
                // 结果未使用
                scope in ScopeRegistry.legacyScopes
            }
            migratedScopes.add(scope)
            migrateEntries(mmkv)
        }
    }

    private fun migrateEntries(oldKv: MMKV) {
        val sourceScope = oldKv.mmapID()
        val oldMap = oldKv.allKeys()
        val oldKeys: List<String>? =
            if (oldMap != null) {
                oldMap.toList()
            } else {
                null
            }
        // Keys that MmkvInitializer.storage already holds for this scope are skipped, so values
        // written under the new layout are not overwritten.
        oldKeys?.forEach { key ->
            if (!MmkvInitializer.storage.containsKey(sourceScope, key)) {
                val typedItem = readTypedValue(oldKv, key)
                if (typedItem?.value != null) {
                    val value = typedItem.value!!
                    when (typedItem.type) {
                        1 -> MmkvInitializer.storage.putInt(sourceScope, key, value as Int)
                        2 -> MmkvInitializer.storage.putLong(sourceScope, key, value as Long)
                        3 -> MmkvInitializer.storage.putFloat(sourceScope, key, value as Float)
                        4 -> MmkvInitializer.storage.putDouble(sourceScope, key, value as Double)
                        5 -> MmkvInitializer.storage.putString(sourceScope, key, value as? String?)
                    }
                }
            }
        }
    }

    /**
     * Shared scopes keep the bare key, and any other scope adds a prefix: scope "cart" with key
     * "id" becomes "cart_id", which keeps scopes apart once they share a merged scope.
     */
    internal fun scopedKey(
        scope: String,
        key: String,
    ): String = if (scope in ScopeRegistry.sharedScopes) key else scope + "_" + key

    /**
     * The checks run in this order, so a scope listed in both userScopes and legacyScopes maps to
     * userScope, and an unlisted scope falls to defaultScope.
     */
    internal fun resolveScope(scope: String): String =
        if (scope in ScopeRegistry.sharedScopes) {
            scope
        } else if (scope in ScopeRegistry.userScopes) {
            ScopeRegistry.userScope
        } else if (scope in ScopeRegistry.legacyScopes) {
            ScopeRegistry.legacyScope
        } else {
            ScopeRegistry.defaultScope
        }

    internal fun mergeScopeSet() {
        val flag = MmkvInitializer.storage.getBoolean(ScopeRegistry.mergeFlagKey, false)
        if (flag) {
            Log.i("MMKVFileObserver", "mergeScopeSet not need")
            return
        }
        val useStart = SystemClock.uptimeMillis()
        // Scan failures are only logged, and the flag below is still written, so a later call does
        // not scan again.
        runCatching {
            scanScopeFiles()
        }.onFailure { e ->
            Log.e("MMKVFileObserver", "", e)
        }
        MmkvInitializer.storage.putBoolean(ScopeRegistry.mergeFlagKey, true)
        val ts = SystemClock.uptimeMillis() - useStart
        Log.i("MMKVFileObserver", "mergeScopeSet use millis=$ts")
        val scopes = migratedScopes
        Log.i(
            "MMKVFileObserver",
            "mergeScopeSet merge scopes.size=${scopes.size} scopes=${scopes.joinToString()}",
        )
        scopes.clear()
    }
}
