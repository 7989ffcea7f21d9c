/*
 * One native backtrace line, serialized under key l; never null.
 */
package com.prinevo.infra.apm.internal.data.model.info

import com.google.gson.annotations.SerializedName

class NativeBackTraceInfo(
    @SerializedName("l")
    var line: String
)
