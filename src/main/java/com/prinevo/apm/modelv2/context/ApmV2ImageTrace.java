/*
 * Record of one image request: status code, response body length, URL and duration. All four are
 * boxed or reference types, so unset values stay null and Gson omits them by default.
 */
package com.prinevo.apm.modelv2.context;

import com.google.gson.annotations.SerializedName;

/**
 * 图片加载
 *
 */
public final class ApmV2ImageTrace extends ApmV2BaseContext {

    public final Long getRequestDuration() {
        return this.requestDuration;
    }

    public final String getRequestUrl() {
        return this.requestUrl;
    }

    public final Long getResponseBodyLen() {
        return this.responseBodyLen;
    }

    public final Integer getStatusCode() {
        return this.statusCode;
    }

    public final void setRequestDuration(Long requestDuration) {
        this.requestDuration = requestDuration;
    }

    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public final void setResponseBodyLen(Long responseBodyLen) {
        this.responseBodyLen = responseBodyLen;
    }

    public final void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    @SerializedName("status_code")
    private Integer statusCode;
    /**
     * Written under rsp_pkg_len, the same key ApmV2NetTrace uses for its response length.
     */
    @SerializedName("rsp_pkg_len")
    private Long responseBodyLen;
    @SerializedName("request_url")
    private String requestUrl;
    /**
     * Serialized as plain "duration"; the field name requestDuration does not appear in the JSON.
     */
    @SerializedName("duration")
    private Long requestDuration;
}
