/*
 * Crash record for JVM throwables that adds a localized message and a crash type. The crash type
 * starts as "jvm", so it is serialized unless a caller sets it to null.
 */
package com.prinevo.apm.modelv2.context;

import com.google.gson.annotations.SerializedName;

public final class ApmV2CrashJava extends ApmV2CrashBase {
    public final String getCrashInfoLocalizedMsg() {
        return this.crashInfoLocalizedMsg;
    }

    public final String getCrashType() {
        return this.crashType;
    }

    public final void setCrashInfoLocalizedMsg(String crashInfoLocalizedMsg) {
        this.crashInfoLocalizedMsg = crashInfoLocalizedMsg;
    }

    public final void setCrashType(String crashType) {
        this.crashType = crashType;
    }

    @SerializedName("crash_info_localized_msg")
    private String crashInfoLocalizedMsg;
    @SerializedName("crash_type")
    private String crashType = "jvm";
}
