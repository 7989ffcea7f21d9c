package com.prinevo.adkx.util

import com.prinevo.adkx.ext.toJsonString
import com.prinevo.adkx.ext.toMD5
import com.prinevo.adkx.http.ApmConfig
import java.util.TreeMap

/**
 * OPM 版 API 请求的签名 (as adk's OpmSignUtils), with the app id and secret of adkx's [ApmConfig].
 */
object OpmSignUtils {
    private const val SIGNATURE_VERSION = "1.0"

    /** The signature headers of a body: md5 of the sorted "key=value&" pairs, then the secret. */
    fun getSignature(body: Any): Map<String, String> {
        val timestamp = System.currentTimeMillis()
        val indexMap = TreeMap(mapOf("X-Pupu-Signature-Version" to SIGNATURE_VERSION, "X-Pupu-Signature-Timestamp" to "$timestamp",
            "X-Pupu-Appid" to ApmConfig.sAppId, "contentMD5" to body.toJsonString().toMD5()))
        val content = indexMap.entries.joinToString("") { "${it.key}=${it.value}&" } + ApmConfig.sSecretKey
        return mapOf("X-Pupu-Signature-Version" to SIGNATURE_VERSION, "X-Pupu-Signature-Timestamp" to "$timestamp",
            "Content-Encoding" to "gzip", "X-Pupu-Appid" to ApmConfig.sAppId!!, "X-Pupu-Signature-Value" to content.toMD5())
    }
}
