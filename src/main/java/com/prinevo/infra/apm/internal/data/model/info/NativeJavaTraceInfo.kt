/*
 * One trace line, held as a non-null string and serialized under key l.
 */
package com.prinevo.infra.apm.internal.data.model.info

import com.google.gson.annotations.SerializedName

class NativeJavaTraceInfo(
    @SerializedName("l")
    var line: String
)
