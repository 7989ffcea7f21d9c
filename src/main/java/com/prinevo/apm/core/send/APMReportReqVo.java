/*
 * Holds one report as fields that Gson writes under the JSON keys app_id, when, who, what, device
 * and context. Each field has a getter and a setter that store and return the value as given.
 */
package com.prinevo.apm.core.send;

import com.google.gson.annotations.SerializedName;
import com.prinevo.apm.model.BaseApmInfo;
import com.prinevo.adkx.model.DeviceInfo;

public class APMReportReqVo {

    @SerializedName("app_id")
    private String appId;
    @SerializedName("when")
    private long when;
    @SerializedName("who")
    private String who;
    @SerializedName("what")
    private String what;
    @SerializedName("device")
    private DeviceInfo device;
    @SerializedName("context")
    private BaseApmInfo context;

    public String getAppId() {
        return appId;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    /**
     * The getException/setException pair reads and writes the field serialized as "context", so
     * renaming these accessors leaves the JSON key unchanged.
     */
    public BaseApmInfo getException() {
        return context;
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

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setException(BaseApmInfo context) {
        this.context = context;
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
