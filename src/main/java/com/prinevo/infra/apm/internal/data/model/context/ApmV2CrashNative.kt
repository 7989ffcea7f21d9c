/*
 * Native crash payload: the shared crash fields plus crash_type, preset to native.
 */
package com.prinevo.infra.apm.internal.data.model.context

import com.google.gson.annotations.SerializedName

class ApmV2CrashNative: ApmV2CrashBase() {
    @SerializedName("crash_type") var crashType: String = "native"
}
