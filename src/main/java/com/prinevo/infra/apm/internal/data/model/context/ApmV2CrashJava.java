/*
 * Extends ApmV2CrashBase with a localized crash message and a crash type, both mapped by Gson to
 * snake_case keys.
 */
package com.prinevo.infra.apm.internal.data.model.context;

import com.google.gson.annotations.SerializedName;

public final class ApmV2CrashJava extends ApmV2CrashBase {
    @SerializedName("crash_info_localized_msg")
    private String crashInfoLocalizedMsg;
    @SerializedName("crash_type")
    private String crashType;

    /**
     * The type starts as jvm, so a record built here keeps that type unless setCrashType replaces
     * it. Gson uses a no-arg constructor when one exists, so parsed JSON that lacks crash_type
     * also keeps jvm.
     */
    public ApmV2CrashJava() {
        crashType = "jvm";
    }

    public final String getCrashInfoLocalizedMsg() {
        return crashInfoLocalizedMsg;
    }

    public final String getCrashType() {
        return crashType;
    }

    public final void setCrashInfoLocalizedMsg(String crashInfoLocalizedMsg) {
        this.crashInfoLocalizedMsg = crashInfoLocalizedMsg;
    }

    public final void setCrashType(String crashType) {
        this.crashType = crashType;
    }
}
