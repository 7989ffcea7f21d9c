/*
 * Holds an operation's success flag, optional string list and error message.
 */
package com.prinevo.pplog_flutter

data class FishingResult(
    val success: Boolean,
    val data:List<String>?,
    val errMsg: String?,
)
