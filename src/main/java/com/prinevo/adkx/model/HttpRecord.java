/*
 * Collects the raw points of one HTTP call: start, end and failure marks for the call, DNS lookup,
 * connection and secure handshake, plus request and response sizes, method, URL, status code,
 * error text and trace and span ids. It is a plain mutable holder with no logic: each setter only
 * stores its argument, and nothing orders, checks or derives the values. Unlike
 * HttpTraceNetworkPerformance, it has no @SerializedName keys, and it keeps separate start and end
 * marks where that class keeps durations.
 */
package com.prinevo.adkx.model;

public final class HttpRecord {

    /**
     * Every long mark defaults to 0, so a phase that was never recorded cannot be told apart from
     * one recorded as 0. A difference such as dnsEnd minus dnsStart only means something when both
     * were set; if neither was set it yields 0.
     */
    private long callEnd;
    /**
     * A separate field from callEnd, and setting one does not touch the other, so both can hold
     * values at the same time.
     */
    private long callFailed;
    private long callStart;
    /**
     * Stored as given, not computed from callStart and callEnd; nothing here keeps it consistent
     * with them, so a caller that sets it has to.
     */
    private long callTime;
    private long connectEnd;
    private long connectFailed;
    private long connectStart;
    private long dnsEnd;
    private long dnsStart;
    private String errorMsg;
    private long requestBodyLen;
    private String requestMethod;
    private String requestUrl;
    private long responseBodyLen;
    /**
     * An int that starts at 0, which is not a real HTTP status, so a 0 read back means no code was
     * stored.
     */
    private int responseCode;
    /**
     * This pair stays 0 unless its setters are called, so a record with no secure handshake stored
     * reads 0 for both.
     */
    private long secureConnectEnd;
    private long secureConnectStart;
    /**
     * Plain strings with no format check and null until set; this record is tied to a trace only
     * by matching text.
     */
    private String spanId;
    private String traceId;

    /**
     * Getter
     */
    public final long getCallEnd() {
        return this.callEnd;
    }

    /**
     * Getter
     */
    public final long getCallFailed() {
        return this.callFailed;
    }

    /**
     * Getter
     */
    public final long getCallStart() {
        return this.callStart;
    }

    /**
     * Getter
     */
    public final long getCallTime() {
        return this.callTime;
    }

    /**
     * Getter
     */
    public final long getConnectEnd() {
        return this.connectEnd;
    }

    /**
     * Getter
     */
    public final long getConnectFailed() {
        return this.connectFailed;
    }

    /**
     * Getter
     */
    public final long getConnectStart() {
        return this.connectStart;
    }

    /**
     * Getter
     */
    public final long getDnsEnd() {
        return this.dnsEnd;
    }

    /**
     * Getter
     */
    public final long getDnsStart() {
        return this.dnsStart;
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
    public final long getRequestBodyLen() {
        return this.requestBodyLen;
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
    public final long getResponseBodyLen() {
        return this.responseBodyLen;
    }

    /**
     * Getter
     */
    public final int getResponseCode() {
        return this.responseCode;
    }

    /**
     * Getter
     */
    public final long getSecureConnectEnd() {
        return this.secureConnectEnd;
    }

    /**
     * Getter
     */
    public final long getSecureConnectStart() {
        return this.secureConnectStart;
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
    public final String getTraceId() {
        return this.traceId;
    }

    /**
     * Setter
     */
    public final void setCallEnd(long callEnd) {
        this.callEnd = callEnd;
    }

    /**
     * Setter
     */
    public final void setCallFailed(long callFailed) {
        this.callFailed = callFailed;
    }

    /**
     * Setter
     */
    public final void setCallStart(long callStart) {
        this.callStart = callStart;
    }

    /**
     * Setter
     */
    public final void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    /**
     * Setter
     */
    public final void setConnectEnd(long connectEnd) {
        this.connectEnd = connectEnd;
    }

    /**
     * Setter
     */
    public final void setConnectFailed(long connectFailed) {
        this.connectFailed = connectFailed;
    }

    /**
     * Setter
     */
    public final void setConnectStart(long connectStart) {
        this.connectStart = connectStart;
    }

    /**
     * Setter
     */
    public final void setDnsEnd(long dnsEnd) {
        this.dnsEnd = dnsEnd;
    }

    /**
     * Setter
     */
    public final void setDnsStart(long dnsStart) {
        this.dnsStart = dnsStart;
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
    public final void setRequestBodyLen(long requestBodyLen) {
        this.requestBodyLen = requestBodyLen;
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
    public final void setResponseBodyLen(long responseBodyLen) {
        this.responseBodyLen = responseBodyLen;
    }

    /**
     * Setter
     */
    public final void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Setter
     */
    public final void setSecureConnectEnd(long secureConnectEnd) {
        this.secureConnectEnd = secureConnectEnd;
    }

    /**
     * Setter
     */
    public final void setSecureConnectStart(long secureConnectStart) {
        this.secureConnectStart = secureConnectStart;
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
    public final void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
