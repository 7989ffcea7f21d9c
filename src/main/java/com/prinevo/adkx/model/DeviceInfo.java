/*
 * Describes the device and app behind a report, and is carried inside DataReportReqVo as its
 * "device" object. Five fields map to snake_case JSON keys through @SerializedName, while network
 * and platform keep their Java names; every value is a free-form string set by the caller.
 */
package com.prinevo.adkx.model;

import com.google.gson.annotations.SerializedName;

public final class DeviceInfo {

    /**
     * Each annotated string is the key the receiving side reads, so editing the string changes the
     * output even if the field name stays the same.
     */
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_manufacturer")
    private String deviceManufacturer;
    @SerializedName("device_model")
    private String deviceModel;
    /**
     * Has no annotation, so Gson uses the field name itself as the key; renaming this field also
     * renames "network" in the output.
     */
    private String network;
    @SerializedName("os_version")
    private String osVersion;
    /**
     * Written as "platform" like network above; there is no list of allowed values and no check
     * here, so any string, including null, passes through.
     */
    private String platform;

    /**
     * Getter
     */
    public final String getAppVersion() {
        return this.appVersion;
    }

    /**
     * Getter
     */
    public final String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Getter
     */
    public final String getDeviceManufacturer() {
        return this.deviceManufacturer;
    }

    /**
     * Getter
     */
    public final String getDeviceModel() {
        return this.deviceModel;
    }

    /**
     * Getter
     */
    public final String getNetwork() {
        return this.network;
    }

    /**
     * Getter
     */
    public final String getOsVersion() {
        return this.osVersion;
    }

    /**
     * Getter
     */
    public final String getPlatform() {
        return this.platform;
    }

    /**
     * Setter
     */
    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Setter
     */
    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Setter
     */
    public final void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    /**
     * Setter
     */
    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Setter
     */
    public final void setNetwork(String network) {
        this.network = network;
    }

    /**
     * Setter
     */
    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Setter
     */
    public final void setPlatform(String platform) {
        this.platform = platform;
    }
}
