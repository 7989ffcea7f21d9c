/*
 * Timing report for one HTTP call that Gson maps to snake_case keys. It holds durations, request
 * and response package lengths, a status code, an error message, trace, span and parent span ids,
 * a store id and a timestamp. Unlike HttpRecord, it carries durations rather than start and end
 * values, and no method here converts between the two types. Every field is reached only through
 * its plain getter and setter.
 */
package com.prinevo.adk.bean;

import com.google.gson.annotations.SerializedName;

public class HttpTiming {
    @SerializedName("trace_id")
    private String traceId;

    /**
     * The parent, span and trace ids link this call into a trace; none of them is checked or
     * generated here.
     */
    @SerializedName("parent_span_id")
    private String parentSpanId;

    @SerializedName("span_id")
    private String spanId;

    @SerializedName("request_url")
    private String requestUrl;

    @SerializedName("request_method")
    private String requestMethod;

    /**
     * Lengths and durations are primitive longs, so an unset value is written to JSON as 0 and
     * looks like a measured zero.
     */
    @SerializedName("req_pkg_len")
    private long reqPkgLen;

    @SerializedName("rsp_pkg_len")
    private long rspPkgLen;

    /**
     * storeId is an independent string; nothing here ties it to the trace fields.
     */
    @SerializedName("store_id")
    private String storeId;

    @SerializedName("dns_duration")
    private long dnsDuration;

    @SerializedName("connect_duration")
    private long connectDuration;

    @SerializedName("tsl_handshake_duration")
    private long tslHandshakeDuration;

    @SerializedName("duration")
    private long duration;

    @SerializedName("error_msg")
    private String errorMsg;

    @SerializedName("status_code")
    private long statusCode;

    private long timestamp;

    public long getConnectDuration() {
        return connectDuration;
    }

    public long getDnsDuration() {
        return dnsDuration;
    }

    public long getDuration() {
        return duration;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getParentSpanId() {
        return parentSpanId;
    }

    public long getReqPkgLen() {
        return reqPkgLen;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public long getRspPkgLen() {
        return rspPkgLen;
    }

    public String getSpanId() {
        return spanId;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public String getStoreId() {
        return storeId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTraceId() {
        return traceId;
    }

    public long getTslHandshakeDuration() {
        return tslHandshakeDuration;
    }

    public void setConnectDuration(long connectDuration) {
        this.connectDuration = connectDuration;
    }

    public void setDnsDuration(long dnsDuration) {
        this.dnsDuration = dnsDuration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setParentSpanId(String parentSpanId) {
        this.parentSpanId = parentSpanId;
    }

    public void setReqPkgLen(long reqPkgLen) {
        this.reqPkgLen = reqPkgLen;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setRspPkgLen(long rspPkgLen) {
        this.rspPkgLen = rspPkgLen;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public void setStatusCode(long statusCode) {
        this.statusCode = statusCode;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setTslHandshakeDuration(long tslHandshakeDuration) {
        this.tslHandshakeDuration = tslHandshakeDuration;
    }
}
