/*
 * Timing and identity record for one network request: URL, method, status, trace and span ids,
 * byte counts, and durations for DNS, connect, the handshake, the request and the response, plus a
 * total. Numeric fields are primitives, so unset ones hold 0 and are still serialized, while null
 * strings are left out under Gson's default settings. Nothing here derives or checks one value
 * from another; the total and each phase duration are stored exactly as given.
 */
package com.prinevo.apm.modelv2.context;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ApmV2NetTrace extends ApmV2BaseContext {


    public final long getConnectDuration() {
        return connectDuration;
    }

    public final String getConnectIp() {
        return connectIp;
    }

    public final long getDnsDuration() {
        return dnsDuration;
    }

    public final long getDuration() {
        return duration;
    }

    public final String getErrorMsg() {
        return errorMsg;
    }

    /**
     * This getter is named isPerceived while its setter is setPerceived; the value is an int, not
     * a boolean, so any integer is accepted and written.
     */
    public final int isPerceived() {
        return isPerceived;
    }

    public final String getParentSpanId() {
        return parentSpanId;
    }

    public final long getReqPkgLen() {
        return reqPkgLen;
    }

    public final long getRequestDuration() {
        return requestDuration;
    }

    public final String getRequestMethod() {
        return requestMethod;
    }

    public final String getRequestUrl() {
        return requestUrl;
    }

    public final long getResponseDuration() {
        return responseDuration;
    }

    public final long getRspPkgLen() {
        return rspPkgLen;
    }

    public final String getSpanId() {
        return spanId;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final String getTraceId() {
        return traceId;
    }

    public final long getTslHandshakeDuration() {
        return tslHandshakeDuration;
    }

    public final void setConnectDuration(long connectDuration) {
        this.connectDuration = connectDuration;
    }

    /**
     * Each value passes through Intrinsics.checkNotNullParameter before it is stored, unlike the
     * other string setters here.
     */
    public final void setConnectIp(String connectIp) {
        Intrinsics.checkNotNullParameter(connectIp, "<set-?>");
        this.connectIp = connectIp;
    }

    public final void setDnsDuration(long dnsDuration) {
        this.dnsDuration = dnsDuration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public final void setParentSpanId(String parentSpanId) {
        this.parentSpanId = parentSpanId;
    }

    public final void setPerceived(int isPerceived) {
        this.isPerceived = isPerceived;
    }

    public final void setReqPkgLen(long reqPkgLen) {
        this.reqPkgLen = reqPkgLen;
    }

    public final void setRequestDuration(long requestDuration) {
        this.requestDuration = requestDuration;
    }

    public final void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public final void setResponseDuration(long responseDuration) {
        this.responseDuration = responseDuration;
    }

    public final void setRspPkgLen(long rspPkgLen) {
        this.rspPkgLen = rspPkgLen;
    }

    public final void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public final void setTslHandshakeDuration(long tslHandshakeDuration) {
        this.tslHandshakeDuration = tslHandshakeDuration;
    }

    @SerializedName("connect_duration")
   private long connectDuration;
    /**
     * Starts as "" rather than null, so connect_ip appears in the output as an empty string if it
     * is never set.
     */
    @SerializedName("connect_ip")
    private String connectIp = "";
    @SerializedName("dns_duration")
    private long dnsDuration;
    @SerializedName("duration")
    private long duration;
    @SerializedName("error_msg")
    private String errorMsg;
    @SerializedName("is_perceived")
    private int isPerceived;
    /**
     * parent_span_id, span_id and trace_id are free strings; nothing here ties them to each other
     * or checks their format.
     */
    @SerializedName("parent_span_id")
    private String parentSpanId;
    /**
     * The request and response byte counts are long primitives, so a missing value cannot be told
     * apart from a real 0.
     */
    @SerializedName("req_pkg_len")
    private long reqPkgLen;
    @SerializedName("request_duration")
    private long requestDuration;
    @SerializedName("request_method")
    private String requestMethod;
    @SerializedName("request_url")
    private String requestUrl;
    @SerializedName("response_duration")
    private long responseDuration;
    @SerializedName("rsp_pkg_len")
    private long rspPkgLen;
    @SerializedName("span_id")
    private String spanId;
    /**
     * Defaults to 0 when never set, since an int cannot be null, unlike the boxed status code in
     * ApmV2ImageTrace.
     */
    @SerializedName("status_code")
    private int statusCode;
    @SerializedName("trace_id")
    private String traceId;
    /**
     * The key tsl_handshake_duration matches the field name; like the other durations, it is
     * stored as given with no unit conversion.
     */
    @SerializedName("tsl_handshake_duration")
    private long tslHandshakeDuration;


}
