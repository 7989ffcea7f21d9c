/*
 * Mutable holder for one HTTP call: trace and span ids, URL and method, response code, body
 * lengths, paired start, end and failure values for DNS, connect, TLS and the whole call, a call
 * time and an error message. It has no serialization annotations and no logic, and each field is
 * reached only through its own getter and setter. Unset numeric fields stay 0, which a reader
 * cannot tell apart from a recorded zero.
 */
package com.prinevo.adk.bean;

public class HttpRecord {

    /**
     * The ids are plain strings with no format check or generation here.
     */
    private String spanId;
    private String traceId;
    private String requestUrl;
    private String requestMethod;
    private long   responseCode;
    private long   requestBodyLen;
    private long   responseBodyLen;
    /**
     * Start, end and failure values are stored side by side without being related; no method here
     * derives a duration or checks that an end comes after its start.
     */
    private long   dnsStart;
    private long   dnsEnd;
    private long   connectStart;
    private long   connectEnd;
    /**
     * connectFailed and callFailed are longs like the other phase values, changed only through
     * setConnectFailed and setCallFailed.
     */
    private long   connectFailed;
    private long   secureConnectStart;
    private long   secureConnectEnd;
    private long   callStart;
    private long   callEnd;
    private long   callFailed;
    /**
     * callTime is stored on its own; setting callStart or callEnd does not update it, so it can
     * disagree with their difference unless whoever fills the record keeps them consistent.
     */
    private long   callTime;
    /**
     * Stays null unless setErrorMsg is called, since no default is assigned.
     */
    private String errorMsg;

    /**
     * The accessors below read or write one field each with no validation, so negative, zero or
     * out-of-order values pass through unchanged.
     */
    public long getCallEnd() {
        return callEnd;
    }

    public long getCallFailed() {
        return callFailed;
    }

    public long getCallStart() {
        return callStart;
    }

    public long getCallTime() {
        return callTime;
    }

    public long getConnectEnd() {
        return connectEnd;
    }

    public long getConnectFailed() {
        return connectFailed;
    }

    public long getConnectStart() {
        return connectStart;
    }

    public long getDnsEnd() {
        return dnsEnd;
    }

    public long getDnsStart() {
        return dnsStart;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getRequestBodyLen() {
        return requestBodyLen;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public long getResponseBodyLen() {
        return responseBodyLen;
    }

    public long getResponseCode() {
        return responseCode;
    }

    public long getSecureConnectEnd() {
        return secureConnectEnd;
    }

    public long getSecureConnectStart() {
        return secureConnectStart;
    }

    public String getSpanId() {
        return spanId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setCallEnd(long callEnd) {
        this.callEnd = callEnd;
    }

    public void setCallFailed(long callFailed) {
        this.callFailed = callFailed;
    }

    public void setCallStart(long callStart) {
        this.callStart = callStart;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public void setConnectEnd(long connectEnd) {
        this.connectEnd = connectEnd;
    }

    public void setConnectFailed(long connectFailed) {
        this.connectFailed = connectFailed;
    }

    public void setConnectStart(long connectStart) {
        this.connectStart = connectStart;
    }

    public void setDnsEnd(long dnsEnd) {
        this.dnsEnd = dnsEnd;
    }

    public void setDnsStart(long dnsStart) {
        this.dnsStart = dnsStart;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setRequestBodyLen(long requestBodyLen) {
        this.requestBodyLen = requestBodyLen;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setResponseBodyLen(long responseBodyLen) {
        this.responseBodyLen = responseBodyLen;
    }

    public void setResponseCode(long responseCode) {
        this.responseCode = responseCode;
    }

    public void setSecureConnectEnd(long secureConnectEnd) {
        this.secureConnectEnd = secureConnectEnd;
    }

    public void setSecureConnectStart(long secureConnectStart) {
        this.secureConnectStart = secureConnectStart;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
