/*
 * Gson model for one file's name and size, serialized under the short keys f_n and f_s.
 */
package com.prinevo.infra.apm.internal.utils

import com.google.gson.annotations.SerializedName

internal class LibFile(
    /**
     * 文件名
     */
    @SerializedName("f_n")
    val fileName: String? = null,

    /**
     * 文件大小
     */
    @SerializedName("f_s")
    val fileSize: Long? = null
)
