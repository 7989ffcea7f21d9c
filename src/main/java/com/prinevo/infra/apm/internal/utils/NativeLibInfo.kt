/*
 * Gson model for a native library directory and its LibInfo entries; together with LibInfo and
 * LibFile it forms a directory, lib and file tree.
 */
package com.prinevo.infra.apm.internal.utils

import com.google.gson.annotations.SerializedName

internal class NativeLibInfo(
    /**
     * 词包路径
     */
    @SerializedName("native_lib_dir")
    val nativeLibDir: String? = null,

    /**
     * 词包下拥有的 lib 包以及包下所有文件的文件名。
     */
    @SerializedName("lib_infos")
    var libInfos: List<LibInfo>? = null
)
