/*
 * Gson-mapped entry of an activity stack whose toString() renders a one-line summary, adding the
 * resume and ext parts only when they carry a value.
 */
package com.prinevo.infra.apm.internal.data.model.info.sub

import com.google.gson.annotations.SerializedName

class ActivityStackItem {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("ext_info")
    var extInfo: String? = null

    @SerializedName("resume")
    var resume: Boolean? = null

    private fun makeSureExtInfo(): String {
        return if (extInfo == null || extInfo!!.isBlank()) {
            ""
        } else {
            " ext:${extInfo}"
        }
    }

    private fun makeSureResume(): String {
        return if (resume == true) " resume:$resume" else ""
    }

    override fun toString(): String {
        // For example, name "Main", resume true and extInfo "x" give "Main resume:true ext:x",
        // while a null or false resume and a blank extInfo give just "Main".
        return "$name${makeSureResume()}${makeSureExtInfo()}"
    }
}
