/*
 * Holds process, thread, build, memory and runtime details of the app for JSON output through
 * Gson. Each property is mapped to the snake_case key in its SerializedName. Nullable properties
 * start as null, a few start with fixed defaults, and callers fill in the rest.
 */
package com.prinevo.infra.apm.internal.data.model

import com.google.gson.annotations.SerializedName

class ApmV2AppInfo {

    @SerializedName("process_id")
    var processId:Int?=null

    @SerializedName("process_name")
    var processName:String?=null

    @SerializedName("thread_id")
    var threadId:Long?=null

    @SerializedName("thread_name")
    var threadName:String?=null

    @SerializedName("name")
    var name:String?=null

    @SerializedName("ver_name")
    var verName:String?=null

    @SerializedName("unified_ver_code")
    var unifiedVerCode: String?=null

    /**
     * Starts at a fixed constant rather than null, so this key always has a value unless a caller
     * overwrites it.
     */
    @SerializedName("apm_ver")
    var apmVer = 10078

    @SerializedName("pkg_build_op")
    var pkgBuildOp: String?=null

    @SerializedName("pkg_build_type")
    var pkgBuildType: String?=null

    @SerializedName("pkg_channel")
    var pkgChannel: String?=null

    /**
     * Non-null with an empty-string default, unlike the other package fields, so it is never null.
     */
    @SerializedName("pkg_abi_type")
    var pkgAbiType: String=""

    @SerializedName("is_process_64_bit")
    var isProcess64Bit: Boolean ?=null

    /**
     * This flag and the three install flags below start as false instead of null.
     */
    @SerializedName("pkg_debug")
    var pkgDebug = false

    @SerializedName("stack_opt_install")
    var stackOptInstall : Boolean = false

    @SerializedName("wv_alloc_opt_install")
    var wvAllocOptInstall : Boolean = false

    @SerializedName("vm_opt_install")
    var vmOptInstall : Boolean = false

    @SerializedName("tinker_patch")
    var tinkerPatch: String?=null

    @SerializedName("tinker_base")
    var tinkerBase: String?=null

    @SerializedName("run_max_mem")
    var runMaxMem: Double?=null

    @SerializedName("run_use_mem")
    var runUseMem: Double?=null

    /**
     * The Java, native, code and graphics memory values are Floats, while the two totals above are
     * Doubles.
     */
    @SerializedName("run_use_mem_java")
    var runUseMemJava: Float?=null

    @SerializedName("run_use_mem_native")
    var runUseMemNative:Float?=null

    @SerializedName("run_use_mem_code")
    var runUseMemCode:Float?=null

    @SerializedName("run_use_mem_graph")
    var runUseMemGraph:Float?=null

    @SerializedName("run_time_len")
    var runTimeLen:Long?=null

    @SerializedName("threads")
    var threads:Int?=null

    @SerializedName("fds")
    var fds:Int?=null

    @SerializedName("run_boot_id")
    var runBootId:String?=null

    @SerializedName("cpu_abi")
    var cpuAbi: String?=null
}
