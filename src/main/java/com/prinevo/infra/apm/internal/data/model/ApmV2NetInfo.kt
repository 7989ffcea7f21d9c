/*
 * Network state snapshot for JSON output, plus a check for whether it has changed.
 */
package com.prinevo.infra.apm.internal.data.model

import com.google.gson.annotations.SerializedName

class ApmV2NetInfo {

    companion object {
        /**
         * Compares fields in a null-safe way: two nulls are equal, but null against a new instance
         * differs, because the new instance's connected is false, not null.
         */
        fun equal(oldInfo : ApmV2NetInfo?, newInfo : ApmV2NetInfo?) : Boolean {
            if (oldInfo?.connected != newInfo?.connected) return false
            if (oldInfo?.type != newInfo?.type) return false
            if (oldInfo?.operator != newInfo?.operator) return false
            return true
        }
    }

    @SerializedName("connected")
    var connected: Boolean? = false

    @SerializedName("type")
    var type: String? =null

    @SerializedName("operator")
    var operator: String? = null
}
