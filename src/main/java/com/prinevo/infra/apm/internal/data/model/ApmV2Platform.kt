/*
 * Holds device, OS, hardware and identifier details for JSON output through Gson. Each property is
 * bound to the key in its SerializedName. Most properties start as null; platform and system start
 * with fixed strings.
 */
package com.prinevo.infra.apm.internal.data.model

import com.google.gson.annotations.SerializedName

class ApmV2Platform {

    @SerializedName("device_id")
    var deviceId: String?=null

    @SerializedName("mac")
    var mac: String?=null

    @SerializedName("platform")
    var platform: String ="native"

    /**
     * The JSON key is spelled manu_facturer, not manufacturer, so readers of the output must use
     * that spelling.
     */
    @SerializedName("manu_facturer")
    var manufacturer: String?=null

    @SerializedName("model")
    var model: String?=null

    @SerializedName("brand")
    var brand: String?=null

    @SerializedName("rom_name")
    var romName: String?=null

    @SerializedName("rom_ver")
    var romVer:String?=null

    @SerializedName("diagnosis")
    var diagnosis: String?=null

    /**
     * Like platform, this starts with a non-null string, so it holds a value even if it is never
     * set.
     */
    @SerializedName("system")
    var system: String ="Android"

    @SerializedName("os_version")
    var osVersion: String?=null

    @SerializedName("api_level")
    var apiLevel: Int?=null

    @SerializedName("sd_max")
    var sdMax: Double? = null

    @SerializedName("sd_use")
    var sdUse: Double? = null

    @SerializedName("ram")
    var ram: Double? = null

    @SerializedName("root")
    var root: Boolean ? = null

    /**
     * Serialized as operator even though the property is named simCardOperator.
     */
    @SerializedName("operator")
    var simCardOperator: String? = null

    @SerializedName("cpu_cores")
    var cpuCores: Int? =null

    @SerializedName("cpu_max_freq")
    var cpuMaxFreq: Int? = null

    @SerializedName("cpu_model")
    var cpuModel: String? = null

    @SerializedName("device_level")
    var deviceLevel: Int? = null

    @SerializedName("prefer_abi")
    var preferAbi: String? = null

    @SerializedName("common_device_id")
    var commonDeviceId: String?=null

    @SerializedName("common_device_id_version")
    var commonDeviceIdVersion: String?=null

    @SerializedName("oaid")
    var oaid:String?=null

    @SerializedName("oaid_version")
    var oaidVersion:String?=null

    @SerializedName("system_evolution")
    var systemEvolution: String? = null

    @SerializedName("platform_attached")
    var platformAttached: String? = null

    @SerializedName("platform_version")
    var platformVersion: String? = null

}
