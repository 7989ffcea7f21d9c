/*
 * Gson models for an upload report: a config id, a file alias, a last-file flag, a file count and
 * per-file name, size and modification details.
 */
package com.prinevo.quanora.fishing.model

import com.google.gson.annotations.SerializedName

class UploadInfo(
    @SerializedName("fish_config_id") val fishingId: String,
    @SerializedName("file_alias") val fileAlias: String,//上传的文件别名
    @SerializedName("laster") val isLastFile: Boolean?, //是否是最后一个文件
    @SerializedName("file_count") val allFileCount: Int?,//此次上传总共多少文件
    @SerializedName("log_files") val allFilesInfo: List<FileInfo>? //具体文件信息
) {
    override fun toString(): String {
        return "UploadInfo(fishingId='$fishingId', fileAlias='$fileAlias', isLastFile=$isLastFile, allFileCount=$allFileCount, allFilesInfo=$allFilesInfo)"
    }

    class FileInfo(
        @SerializedName("file_name") val fileName: String,
        @SerializedName("file_size") val fileSize: Long,
        @SerializedName("last_modified") val lastModified: String? = null,
    ) {
        /**
         * Leaves lastModified out of the printed form.
         */
        override fun toString(): String {
            return "FileInfo(fileName='$fileName', fileSize=$fileSize)"
        }
    }
}
