/*
 * Holds one app configuration payload that Gson fills from the JSON keys info, gray and version;
 * the cache flag has no serialized name and is set only through setCache.
 */
package com.prinevo.configcenter.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class AppConfigData {

    @SerializedName("info")
    private Map<String, ?> appConfig;

    @SerializedName("gray")
    private String gray;

    @SerializedName("version")
    private String version;

    /**
     * volatile, so a flag set on one thread is seen by readers on another without locking.
     */
    private volatile boolean isCache;

    /**
     * The cast only changes the static type and adds no check; the same map stored by Gson or
     * setAppConfig is returned.
     */
    public final Map<String, Object> getAppConfig() {
        return (Map<String, Object>) appConfig;
    }

    public final String getGray() {
        return gray;
    }

    public final String getVersion() {
        return version;
    }

    public final boolean isCache() {
        return isCache;
    }

    public final void setAppConfig(Map<String, ?> appConfig) {
        this.appConfig = appConfig;
    }

    public final void setCache(boolean cache) {
        isCache = cache;
    }

    public final void setGray(String gray) {
        this.gray = gray;
    }

    public final void setVersion(String version) {
        this.version = version;
    }
}
