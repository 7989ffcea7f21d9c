package com.prinevo.infra.apm.internal.data.model.info;

import java.io.Serializable;

/**
 * Serializable description of the app build: package, version, ABI, channel, build type and op,
 * and base and patch ids.
 */
public final class AppInfo implements Serializable {
    private String abi;
    /**
     * Only version code, version name and package name are volatile, so only their writes are
     * guaranteed visible to readers on other threads.
     */
    private volatile int appVersionCode;
    private volatile String appVersionName;
    private String baseTinkerId;
    private String buildOp;
    private String buildType;
    private String channel;
    private volatile String packageName;
    private String patchTinkerId;

    public final String getAbi() {
        return this.abi;
    }

    /**
     * Reads 0 until a setter runs. A missing code cannot be told apart from 0.
     */
    public final int getAppVersionCode() {
        return this.appVersionCode;
    }

    public final String getAppVersionName() {
        return this.appVersionName;
    }

    public final String getBaseTinkerId() {
        return this.baseTinkerId;
    }

    public final String getBuildOp() {
        return this.buildOp;
    }

    public final String getBuildType() {
        return this.buildType;
    }

    public final String getChannel() {
        return this.channel;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getPatchTinkerId() {
        return this.patchTinkerId;
    }

    public final void setAbi(String str) {
        this.abi = str;
    }

    public final void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public final void setAppVersionName(String str) {
        this.appVersionName = str;
    }

    public final void setBaseTinkerId(String str) {
        this.baseTinkerId = str;
    }

    public final void setBuildOp(String str) {
        this.buildOp = str;
    }

    public final void setBuildType(String str) {
        this.buildType = str;
    }

    public final void setChannel(String str) {
        this.channel = str;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final void setPatchTinkerId(String str) {
        this.patchTinkerId = str;
    }
}
