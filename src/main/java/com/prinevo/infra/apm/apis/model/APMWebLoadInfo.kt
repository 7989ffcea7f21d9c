/*
 * Holds one web page load result for Gson: outcome status, single-page-app flag, error text and
 * URL; status starts as STATUS_FAIL.
 */
package com.prinevo.infra.apm.apis.model

import com.google.gson.annotations.SerializedName

/**
 * 用于web load单次记录
 */
class APMWebLoadInfo {
    @LoadStatus
    @SerializedName("status")
    var status = STATUS_FAIL

    @SerializedName("is_spa_url")
    var isSpaUrl = false

    @SerializedName("error_info")
    var errorInfo: String? = null

    @SerializedName("url")
    var url: String = ""


    /**
     * Source-only marker for status values, not kept at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class LoadStatus

    companion object {
        const val STATUS_SUC = "成功"
        const val STATUS_FAIL = "失败"
    }
}
