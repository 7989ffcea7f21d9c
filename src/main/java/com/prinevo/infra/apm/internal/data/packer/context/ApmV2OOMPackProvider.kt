/*
 * Turns a raw OOM report string into an ApmV2Matrix context tagged with the OOM matrix type.
 * makeReport parses the text into a JSON object, or keeps the raw text under a safeContent key. It
 * then takes oomType from runningInfo.dumpReason, or marks the report as cut off. packContext
 * wraps the result, and needPackUIInfo answers true.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.prinevo.infra.apm.internal.data.enums.ApmMatrixType
import com.prinevo.infra.apm.internal.data.model.ApmV2OOMInfo
import com.prinevo.infra.apm.internal.data.model.OOMType
import com.prinevo.infra.apm.internal.data.model.context.ApmV2Matrix
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider
import com.prinevo.infra.apm.internal.utils.JsonUtil

internal class ApmV2OOMPackProvider(private val info: String) : ApmV2BasePackProvider<ApmV2Matrix<ApmV2OOMInfo>>() {
    /*
    * 解析 oom 报告内容，并取出 dump 原因
    */
    private fun makeReport(oom: String): ApmV2OOMInfo {
        val apmV2OOMInfo = ApmV2OOMInfo()
        try {
            // A null parse result becomes an empty object. That object has no runningInfo, so it
            // is later marked as cut off.
            apmV2OOMInfo.oomInfo = JsonUtil.fromJson(oom, JsonObject::class.java) ?: JsonObject()
        } catch (e: Exception) {
            /*
            * 非 json 格式的 oom 报告内容，这里存储到 safeContent 字段
            * */
            val jsonObject = JsonObject()
            jsonObject.add(KEY_SAFE_CONTENT, JsonPrimitive(oom))
            apmV2OOMInfo.oomInfo = jsonObject
        }
        try {
            if (apmV2OOMInfo.oomInfo.isJsonObject) {
                val runningInfo = apmV2OOMInfo.oomInfo.asJsonObject.get(KEY_RUNNING_INFO)
                // Example: {"runningInfo":{"dumpReason":"heap"}} gives oomType "heap". A report
                // kept under safeContent has no runningInfo, so it also gets the cut-off value.
                apmV2OOMInfo.oomType = if (runningInfo != null && runningInfo.isJsonObject) {
                    runningInfo.asJsonObject.getAsJsonPrimitive(KEY_DUMP_REASON).asString
                } else {
                    /*
                    * 内容被截断
                    * dump 原因丢失 标记为 CONTENT_BE_CUT_OFF
                    * */
                    OOMType.CONTENT_BE_CUT_OFF.value
                }
            }

        } catch (e: Exception) {
            // If runningInfo has no dumpReason primitive, the lookup fails and the error is only
            // printed. This method then leaves oomType unset, but oomInfo is still returned.
            e.printStackTrace()
        }

        return apmV2OOMInfo
    }

    override fun needPackUIInfo(): Boolean {
        return true
    }

    /**
     * Any failure while building the context is printed and returned as null instead of thrown.
     */
    override fun packContext(): ApmV2Matrix<ApmV2OOMInfo>? {
        try {
            val contextModel = ApmV2Matrix<ApmV2OOMInfo>()
            contextModel.matrixType = ApmMatrixType.OOM.value
            contextModel.report = makeReport(info)
            return contextModel
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    companion object {
        private const val KEY_DUMP_REASON = "dumpReason"
        private const val KEY_RUNNING_INFO = "runningInfo"
        private const val KEY_SAFE_CONTENT = "safeContent"
    }
}
