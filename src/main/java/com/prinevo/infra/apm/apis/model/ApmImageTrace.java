/*
 * APM record for one image request, extending ApmV2BaseContext with duration, URL, response body
 * length and status code. All four are boxed, so null means the value was never set.
 */
package com.prinevo.infra.apm.apis.model;

import com.google.gson.annotations.SerializedName;
import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext;

public final class ApmImageTrace extends ApmV2BaseContext {

    @SerializedName("duration")
    private Long requestDuration;

    @SerializedName("request_url")
    private String requestUrl;

    /**
     * The JSON key comes from the annotation, not the field name, so renaming responseBodyLen
     * keeps rsp_pkg_len while editing the annotation changes the reported key.
     */
    @SerializedName("rsp_pkg_len")
    private Long responseBodyLen;

    @SerializedName("status_code")
    private Integer statusCode;

    public final Long getRequestDuration() {
        return requestDuration;
    }

    public final String getRequestUrl() {
        return requestUrl;
    }

    public final Long getResponseBodyLen() {
        return responseBodyLen;
    }

    public final Integer getStatusCode() {
        return statusCode;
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
}
