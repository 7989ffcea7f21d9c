/*
 * Reads and writes booleans and strings through MmkvInitializer.storage, all under one fixed
 * scope, so every key used by these callers shares one namespace.
 */
package com.prinevo.infra.apm.internal.utils

import app.device2.MmkvInitializer

internal object APMKVUtil {

    /**
     * Changing this value hides every value already saved under the old scope.
     */
    private const val DEFAULT_KV_SCOPE = "APMCompDefault"

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return MmkvInitializer.storage.getBoolean(
            DEFAULT_KV_SCOPE,
            key,
            defValue
        )
    }

    fun getString(key: String, defValue: String?): String? {
        return MmkvInitializer.storage.getString(
            DEFAULT_KV_SCOPE,
            key,
            defValue
        )
    }

    fun setBoolean(key: String, value: Boolean) {
        MmkvInitializer.storage.putBoolean(
            DEFAULT_KV_SCOPE,
            key,
            value
        )
    }

    fun setString(key: String, value: String?) {
        MmkvInitializer.storage.putString(
            DEFAULT_KV_SCOPE,
            key,
            value
        )
    }
}
