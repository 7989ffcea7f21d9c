/*
 * One ANR backtrace line, serialized under the short key l; it may be null.
 */
package com.prinevo.infra.apm.internal.data.model.info

import com.google.gson.annotations.SerializedName

data class AnrBackTraceInfo(
    @SerializedName("l") val line: String ? = null
)
