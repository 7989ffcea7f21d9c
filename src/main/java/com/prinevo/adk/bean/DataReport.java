/*
 * Event report for Gson carrying who, what and when, a free-form context and device info. appId
 * and context get explicit JSON names, and the other fields use their Java names.
 */
package com.prinevo.adk.bean;

import com.google.gson.annotations.SerializedName;

public class DataReport {
    @SerializedName("app_id")
    private String   appId;
    /**
     * Primitive long, so an unset time reads as 0 rather than null.
     */
    private long     when;
    private String   who;
    private String   what;
    @SerializedName("context")
    private Object context;
    private DeviceInfo device;

    public String getAppId() {
        return appId;
    }

    public Object getContext() {
        return context;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public String getWhat() {
        return what;
    }

    public long getWhen() {
        return when;
    }

    public String getWho() {
        return who;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    public void setWho(String who) {
        this.who = who;
    }
}
