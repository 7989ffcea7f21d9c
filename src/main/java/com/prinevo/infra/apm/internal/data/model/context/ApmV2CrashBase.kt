/*
 * Holds the crash fields shared by crash payloads on top of the base context; each is mapped to a
 * snake_case JSON key for Gson and starts as null.
 */
package com.prinevo.infra.apm.internal.data.model.context

import com.google.gson.annotations.SerializedName
import com.prinevo.infra.apm.apis.model.APMReactNativeInfo

open class ApmV2CrashBase: ApmV2BaseContext() {
    companion object {
        const val CRASH_REPORT_CRASH_STACK = "crash_stack"
        const val CRASH_REPORT_CRASH_STACK_NATIVE_JAVA = "crash_stack_native_java"
    }
    /**
     * A free-form map, so its values can be of any type Gson can serialize.
     */
    @SerializedName("crash_report") var crashReport: Map<String, Any> ?= null
    @SerializedName("crash_info_msg") var crashInfoMsg: String ?= null
    @SerializedName("crash_info_rn") var crashInfoRn: APMReactNativeInfo ?= null
    @SerializedName("crash_info_throwable_name") var crashInfoThrowableName: String ?= null
}
