/*
 * Describes one traced network request for Gson: trace and span identifiers, URL and method,
 * timings, status and error details, payload sizes and connection facts, with a free-form extra
 * object. Numeric fields default to 0, so in the output an unset value cannot be told apart from a
 * measured zero.
 */
package com.prinevo.infra.apm.internal.data.model.context

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class ApmV2NetTrace: ApmV2BaseContext() {
    //业务埋点
    //链路ID
    @SerializedName("trace_id") var traceId: String ?= null
    //span ID
    @SerializedName("span_id") var spanId: String ?= null
    //父span ID
    @SerializedName("parent_span_id") var parentSpanId: String ?= null
    //请求URL
    @SerializedName("request_url") var requestUrl: String ?= null
    //请求方法 GET/POST
    @SerializedName("request_method") var requestMethod: String ?= null


    //系统属性
    //总耗时
    @SerializedName("duration") var duration: Long = 0
    //请求到达
    @SerializedName("request_duration") var requestDuration: Long = 0
    //HTTP Code
    @SerializedName("status_code") var statusCode: Int = 0
    //HTTP 内容
    @SerializedName("status_msg") var statusMsg: String ?= null

    //返回到调用完成
    @SerializedName("response_duration") var responseDuration: Long = 0
    //是否用户感知1有感知/0无感知
    @SerializedName("is_perceived") var isPerceived: Int = 0
    //错误码
    @SerializedName("error_code") var errorCode: Int ?= null
    //异常信息
    @SerializedName("error_msg") var errorMsg: String ?= null
    //请求包大小
    @SerializedName("req_pkg_len") var reqPkgLen: Long = 0
    //返回包大小
    @SerializedName("rsp_pkg_len") var rspPkgLen: Long = 0

    /**
     * Connection-phase timings, also 0 until filled; keep them in the same unit as duration so
     * they can be compared.
     */
    @SerializedName("connect_duration") var connectDuration: Long = 0
    @SerializedName("dns_duration") var dnsDuration: Long = 0
    @SerializedName("tsl_handshake_duration") var tslHandshakeDuration: Long = 0


    /**
     * These default to an empty string rather than null, so the keys always carry a string value.
     */
    @SerializedName("connect_ip") var connectIp: String = ""
    @SerializedName("protocol") var protocol: String = ""

    //额外属性
    @SerializedName("extra") val extra = JsonObject()
}
