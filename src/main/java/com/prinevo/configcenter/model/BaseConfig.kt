/*
 * Holds the targeting fields of a Gson-parsed config entry and decides whether the entry applies
 * to this device. checkAll passes only when at least one OS or app-version condition is set, the
 * platform matches, the SDK level is listed, and the app version code lies in range.
 */
package com.prinevo.configcenter.model

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.google.gson.annotations.SerializedName
import com.prinevo.configcenter.utils.VersionParser

open class BaseConfig {
    /** 平台名 */
    @SerializedName("platform")
    var platform: String? = null
    /** 最小APP版本号 */
    @SerializedName("app_min_version")
    var appVersionMin: String? = null
    /** 最大APP版本号 */
    @SerializedName("app_max_version")
    var appVersionMax: String? = null
    /** os版本号集合 */
    @SerializedName("os_versions")
    var osVersions: List<String>? = null


    /**
     * Compared as a string, so a null or differently spelled platform fails checkPlatform.
     */
    private val deviceAndroidOs = 10

    /**
     * 校验设备类型
     */
    private fun checkPlatform(): Boolean {
        return platform == deviceAndroidOs.toString()
    }

    /**
     * 校验安卓系统版本
     */
    private fun checkOsVersion(): Boolean {
        if (osVersions.isNullOrEmpty()) {
            return true
        }
        for (os in osVersions ?: listOf()) {
            if (os == Build.VERSION.SDK_INT.toString()) {
                return true
            }
        }
        return false
    }

    /**
     * 校验APP版本
     */
    private fun checkAppVersion(): Boolean {
        val appVersion = AppUtils.getAppVersionCode()
        // Both bounds are inclusive and a missing bound is open: if VersionParser gives 100 for
        // min and 200 for max, codes 100 through 200 pass.
        if (appVersionMin.isNullOrEmpty() && appVersionMax.isNullOrEmpty()) {
            return true
        }
        if (appVersionMin.isNullOrEmpty()) {
            // 新版本不执行
            return appVersion <= VersionParser.parse(appVersionMax)
        }
        if (appVersionMax.isNullOrEmpty()) {
            // 老版本不执行
            return appVersion >= VersionParser.parse(appVersionMin)
        }
        // 限定版本区间
        return appVersion >= VersionParser.parse(appVersionMin) && appVersion <= VersionParser.parse(
            appVersionMax
        )

    }


    /**
     * 校验是否配置了条件
     */
    private fun checkCondition(): Boolean {
        // A config with no OS list and no version bounds is rejected here, even though each single
        // check would pass it.
        return !(osVersions.isNullOrEmpty() && appVersionMin.isNullOrEmpty() && appVersionMax.isNullOrEmpty())
    }

    /**
     * 校验满足场景配置条件
     */
    fun checkAll(): Boolean {
        return checkCondition() && checkPlatform() && checkOsVersion() && checkAppVersion()
    }
}
