/*
 * Gson model that pairs an OOM type string, defaulting to OOMType.UNKNOWN's value, with free-form
 * JSON details that start as JsonNull.
 */
package com.prinevo.infra.apm.internal.data.model

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.annotations.SerializedName

class ApmV2OOMInfo {

    @SerializedName("oom_type")
    var oomType: String = OOMType.UNKNOWN.value

    @SerializedName("oom_info")
    var oomInfo: JsonElement = JsonNull.INSTANCE
}
