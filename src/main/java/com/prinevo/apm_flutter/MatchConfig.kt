/*
 * Holds one match rule of key, value, value type and operation, which Gson maps from snake_case
 * JSON names.
 */
package com.prinevo.apm_flutter

import com.google.gson.annotations.SerializedName

data class MatchConfig(
    @SerializedName("match_key")
    var matchKey: String?,

    @SerializedName("match_value")
    var matchValue: String?,

    @SerializedName("value_type")
    var valueType: String?,

    @SerializedName("operate")
    var operate: String?
)
