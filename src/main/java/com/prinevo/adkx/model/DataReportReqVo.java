/*
 * Holds one report request that Gson turns into JSON: an app id, a nested DeviceInfo under
 * "device", a nested HttpTraceNetworkPerformance under "context", and the plain fields what, when
 * and who. Callers fill it through the setters, and nothing here is checked or given a default.
 */
package com.prinevo.adkx.model;

import com.google.gson.annotations.SerializedName;

public final class DataReportReqVo {

    @SerializedName("app_id")
    private String appId;
    private DeviceInfo device;
    /**
     * The Java name differs from the JSON key, so the figures of one traced call go out as
     * "context"; renaming the field leaves that key unchanged.
     */
    @SerializedName("context")
    private HttpTraceNetworkPerformance httpTraceNetworkPerformance;
    private String what;
    /**
     * A primitive long, so if it is never set it holds 0 and is still written to the JSON, unlike
     * a null object field, which Gson's default settings leave out.
     */
    private long when;
    private String who;

    /**
     * Getter
     */
    public final String getAppId() {
        return this.appId;
    }

    /**
     * Getter
     */
    public final DeviceInfo getDevice() {
        return this.device;
    }

    /**
     * Getter
     */
    public final HttpTraceNetworkPerformance getHttpTraceNetworkPerformance() {
        return this.httpTraceNetworkPerformance;
    }

    /**
     * Getter
     */
    public final String getWhat() {
        return this.what;
    }

    /**
     * Getter
     */
    public final long getWhen() {
        return this.when;
    }

    /**
     * Getter
     */
    public final String getWho() {
        return this.who;
    }

    /**
     * Setter
     */
    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Setter
     */
    public final void setDevice(DeviceInfo deviceInfo) {
        this.device = deviceInfo;
    }

    /**
     * Setter
     */
    public final void setHttpTraceNetworkPerformance(HttpTraceNetworkPerformance httpTraceNetworkPerformance) {
        this.httpTraceNetworkPerformance = httpTraceNetworkPerformance;
    }

    /**
     * Setter
     */
    public final void setWhat(String what) {
        this.what = what;
    }

    /**
     * Setter
     */
    public final void setWhen(long when) {
        this.when = when;
    }

    /**
     * Setter
     */
    public final void setWho(String who) {
        this.who = who;
    }
}
