/*
 * Gson model for one lib directory and the LibFile entries it holds; either field is null when
 * absent from the JSON.
 */
package com.prinevo.infra.apm.internal.utils

import com.google.gson.annotations.SerializedName

internal class LibInfo(
    /**
     * lib包路径
     */
    @SerializedName("lib_dir_name")
    val libDirName: String? = null,

    /**
     * lib 词包下拥有的文件
     */
    @SerializedName("lib_files")
    var libFiles: List<LibFile>? = null
)
