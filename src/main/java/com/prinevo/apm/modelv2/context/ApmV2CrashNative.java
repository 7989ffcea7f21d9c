package com.prinevo.apm.modelv2.context;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ApmV2CrashNative extends ApmV2CrashBase {
    public final String getCrashType() {
        return this.crashType;
    }

    public final void setCrashType(String crashType) {
        Intrinsics.checkNotNullParameter(crashType, "<set-?>");
        this.crashType = crashType;
    }

    /**
     * Defaults to "native"; every setter call passes the value to
     * Intrinsics.checkNotNullParameter before storing it.
     */
    @SerializedName("crash_type")
    private String crashType = "native";
}
