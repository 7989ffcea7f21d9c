/*
 * Holds the per-call network figures that a report sends under its "context" key: durations for
 * the whole call, DNS, connection and handshake, request and response sizes, method, URL, status
 * code, error text, a timestamp, a store id, and trace, span and parent span ids. Every field
 * except timestamp carries an explicit snake_case JSON key, so those Java names can change without
 * changing the output. Nothing is computed here: durations are stored as given, not derived from
 * timestamps.
 */
package com.prinevo.adkx.model;

import com.google.gson.annotations.SerializedName;

public final class HttpTraceNetworkPerformance {

    @SerializedName("connect_duration")
    private long connectDuration;
    @SerializedName("dns_duration")
    private long dnsDuration;
    /**
     * The time for the whole call; nothing checks it against the phase durations. For example, dns
     * 5, connect 20 and handshake 30 with a duration of 40 are stored just as they are.
     */
    @SerializedName("duration")
    private long duration;
    @SerializedName("error_msg")
    private String errorMsg;
    /**
     * Null until set; under Gson's default settings a null field is left out of the JSON rather
     * than written as null.
     */
    @SerializedName("parent_span_id")
    private String parentSpanId;
    /**
     * The sizes are longs that default to 0, so an unset size is written as 0, the same as an
     * empty body.
     */
    @SerializedName("req_pkg_len")
    private long reqPkgLen;
    @SerializedName("request_method")
    private String requestMethod;
    @SerializedName("request_url")
    private String requestUrl;
    @SerializedName("rsp_pkg_len")
    private long rspPkgLen;
    @SerializedName("span_id")
    private String spanId;
    /**
     * Defaults to 0 when never set and is written out like any other code.
     */
    @SerializedName("status_code")
    private int statusCode;
    @SerializedName("store_id")
    private String storeId;
    private long timestamp;
    @SerializedName("trace_id")
    private String traceId;

    /**
     * The JSON key is the literal string here; renaming the field leaves it as it is, while
     * editing the string changes what the receiver reads.
     */
    @SerializedName("tsl_handshake_duration")
    private long tslHandshakeDuration;

    /**
     * Getter
     */
    public final long getConnectDuration() {
        return this.connectDuration;
    }

    /**
     * Getter
     */
    public final long getDnsDuration() {
        return this.dnsDuration;
    }

    /**
     * Getter
     */
    public final long getDuration() {
        return this.duration;
    }

    /**
     * Getter
     */
    public final String getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * Getter
     */
    public final String getParentSpanId() {
        return this.parentSpanId;
    }

    /**
     * Getter
     */
    public final long getReqPkgLen() {
        return this.reqPkgLen;
    }

    /**
     * Getter
     */
    public final String getRequestMethod() {
        return this.requestMethod;
    }

    /**
     * Getter
     */
    public final String getRequestUrl() {
        return this.requestUrl;
    }

    /**
     * Getter
     */
    public final long getRspPkgLen() {
        return this.rspPkgLen;
    }

    /**
     * Getter
     */
    public final String getSpanId() {
        return this.spanId;
    }

    /**
     * Getter
     */
    public final int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Getter
     */
    public final String getStoreId() {
        return this.storeId;
    }

    /**
     * Getter
     */
    public final long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Getter
     */
    public final String getTraceId() {
        return this.traceId;
    }

    /**
     * Getter
     */
    public final long getTslHandshakeDuration() {
        return this.tslHandshakeDuration;
    }

    /**
     * Setter
     */
    public final void setConnectDuration(long connectDuration) {
        this.connectDuration = connectDuration;
    }

    /**
     * Setter
     */
    public final void setDnsDuration(long dnsDuration) {
        this.dnsDuration = dnsDuration;
    }

    /**
     * Setter
     */
    public final void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Setter
     */
    public final void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Setter
     */
    public final void setParentSpanId(String parentSpanId) {
        this.parentSpanId = parentSpanId;
    }

    /**
     * Setter
     */
    public final void setReqPkgLen(long reqPkgLen) {
        this.reqPkgLen = reqPkgLen;
    }

    /**
     * Setter
     */
    public final void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * Setter
     */
    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * Setter
     */
    public final void setRspPkgLen(long rspPkgLen) {
        this.rspPkgLen = rspPkgLen;
    }

    /**
     * Setter
     */
    public final void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    /**
     * Setter
     */
    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Setter
     */
    public final void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /**
     * Setter
     */
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Setter
     */
    public final void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Setter
     */
    public final void setTslHandshakeDuration(long tslHandshakeDuration) {
        this.tslHandshakeDuration = tslHandshakeDuration;
    }
}
