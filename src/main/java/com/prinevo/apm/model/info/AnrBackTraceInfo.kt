/*
 * Gson model for one ANR backtrace line, serialized under the key l.
 */
package com.prinevo.apm.model.info

import com.google.gson.annotations.SerializedName

data class AnrBackTraceInfo(@SerializedName("l")
                          val line:String?=null)
