package com.prinevo.apm.modelv2.context;

import com.google.gson.annotations.SerializedName;

import k.e0.d.n_2;

public final class ApmV2CrashNative extends ApmV2CrashBase {
    public final String getCrashType() {
        return this.crashType;
    }

    public final void setCrashType(String crashType) {
        n_2.g(crashType, "<set-?>");
        this.crashType = crashType;
    }

    /**
     * Defaults to "native"; every setter call passes the value to n_2.g before storing it.
     */
    @SerializedName("crash_type")
    private String crashType = "native";
}
