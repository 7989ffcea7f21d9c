/*
 * Turns the "abi" manifest meta-data of the app package into one of three labels and caches the
 * label after the first successful lookup. It also tests whether a comma-separated ABI list
 * includes arm64-v8a.
 */
package com.prinevo.infra.apm.internal.utils

import android.content.Context
import android.content.pm.PackageManager

import com.blankj.utilcode.util.AppUtils

object AppAbiUtil {

    private const val META_DATA_KEY = "abi"
    private const val META_DATA_32_TYPE_VALUE = "32位"
    private const val META_DATA_64_TYPE_VALUE = "64位"
    private const val META_DATA_DEFAULT_TYPE_VALUE = "混合"

    private const val ABI_32_OLD = "armeabi"
    private const val ABI_32 = "armeabi-v7a"
    private const val ABI_64 = "arm64-v8a"

    /**
     * This is a plain substring test, so any string that contains arm64-v8a counts.
     */
    fun isAbiCompatibleWith64(cpuAbis:String):Boolean{
        return cpuAbis.contains(ABI_64)
    }

    /**
     * Empty means not yet resolved. After a lookup throws, it stays empty and is returned, so the
     * next call tries again.
     */
    private var abiType = ""

    fun getPkgAbiType(context: Context): String {
        try {
            if(abiType.isEmpty()) {
                val applicationInfo = context.packageManager.getApplicationInfo(
                        AppUtils.getAppPackageName(),
                        PackageManager.GET_META_DATA)
                // Reads the "abi" meta-data of the package named by AppUtils.getAppPackageName().
                val metaData: String? = applicationInfo.metaData?.getString(META_DATA_KEY)

                var type: String? = null
                when (metaData) {
                    ABI_64 -> type = META_DATA_64_TYPE_VALUE
                    ABI_32 -> type = META_DATA_32_TYPE_VALUE
                    ABI_32_OLD -> type = META_DATA_32_TYPE_VALUE
                }

                // Missing meta-data or any value other than the three known ABIs maps to the mixed
                // label.
                abiType = type ?: META_DATA_DEFAULT_TYPE_VALUE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return abiType
    }
}
