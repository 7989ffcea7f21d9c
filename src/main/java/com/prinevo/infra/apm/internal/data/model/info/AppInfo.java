/*
 * Serializable snapshot of build and package data: package name, version name and code, ABI,
 * channel, build type and op, and the baseTinkerId and patchTinkerId values. Fields are set one at
 * a time through setters with no validation; unset strings stay null and the version code stays 0.
 */
package com.prinevo.infra.apm.internal.data.model.info;

import java.io.Serializable;

public final class AppInfo implements Serializable {
    private String abi;
    /**
     * Only this field, appVersionName and packageName are volatile, so a write to them on one
     * thread is seen by readers on other threads; the other fields carry no such guarantee.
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
     * ApmV2BasePackProvider turns this int into a decimal string when no unified version code is
     * configured.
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

    public final void setAbi(String abi) {
        this.abi = abi;
    }

    public final void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public final void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public final void setBaseTinkerId(String baseTinkerId) {
        this.baseTinkerId = baseTinkerId;
    }

    public final void setBuildOp(String buildOp) {
        this.buildOp = buildOp;
    }

    public final void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setPatchTinkerId(String patchTinkerId) {
        this.patchTinkerId = patchTinkerId;
    }
}
