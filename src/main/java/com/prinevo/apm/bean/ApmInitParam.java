/*
 * Mutable configuration object holding build and channel identifiers, a debug flag, an optional
 * callback taking a String, an upload host and a trace prefix. Most fields are nullable and are
 * set without checks. uploadHost and prefixFocusInTrace start with non-null defaults, and their
 * setters reject null, so the shown code never stores null in them.
 */
package com.prinevo.apm.bean;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public class ApmInitParam {
    private boolean debuggable;
    /**
     * The contravariant wildcard lets a function accepting any supertype of String be assigned.
     * The field stays null until setToast is called.
     */
    private Function1<? super String, Unit> toast;
    /**
     * 上传host
     */
    @NotNull
    private String uploadHost = "";
    private String unifiedVersionCode;
    private String appChannel;
    private String buildType;
    private String buildOp;
    private String baseTinkerId;
    private String patchTinkerId;
    @NotNull
    private String prefixFocusInTrace = "com.prinevo.";

    public final String getAppChannel() {
        return this.appChannel;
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

    public final boolean getDebuggable() {
        return this.debuggable;
    }

    public final String getPatchTinkerId() {
        return this.patchTinkerId;
    }

    @NotNull
    public final String getPrefixFocusInTrace() {
        return this.prefixFocusInTrace;
    }

    public final Function1<String, Unit> getToast() {
        // The cast only narrows the wildcard: a function that accepts a supertype of String also
        // accepts a String, so the result can be invoked with a String. Returns null when unset.
        return (Function1<String, Unit>) this.toast;
    }

    public final String getUnifiedVersionCode() {
        return this.unifiedVersionCode;
    }

    @NotNull
    public final String getUploadHost() {
        return this.uploadHost;
    }

    public final void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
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

    public final void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public final void setPatchTinkerId(String patchTinkerId) {
        this.patchTinkerId = patchTinkerId;
    }

    public final void setPrefixFocusInTrace(@NotNull String prefixFocusInTrace) {
        // Kotlin's parameter check throws on null, so the field keeps either its default or a
        // non-null caller value.
        Intrinsics.checkNotNullParameter(prefixFocusInTrace, "<set-?>");
        this.prefixFocusInTrace = prefixFocusInTrace;
    }

    public final void setToast(final Function1<? super String, Unit> toast) {
        this.toast = toast;
    }

    public final void setUnifiedVersionCode(String unifiedVersionCode) {
        this.unifiedVersionCode = unifiedVersionCode;
    }

    public final void setUploadHost(@NotNull String uploadHost) {
        Intrinsics.checkNotNullParameter(uploadHost, "<set-?>");
        this.uploadHost = uploadHost;
    }
}
