package com.prinevo.adkx.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.content.FileProvider
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /** The first WeChat version that reads shared files through a FileProvider uri. */
    private const val WX_FILE_PROVIDER_API = 0x27000D00

    /**
     * Saves the bitmap as `dir/name.jpg` under the app's external cache and answers the path
     * WeChat is to read: the file path, or, where WeChat supports it (Android 7+), a
     * FileProvider uri granted to WeChat.
     */
    fun saveImageAndGetPath(context: Context, wxApi: IWXAPI, bitmap: Bitmap, dir: String, name: String): String {
        val folder = File(context.externalCacheDir ?: context.cacheDir, dir)
        folder.mkdirs()
        val file = File(folder, "$name.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && wxApi.wxAppSupportAPI >= WX_FILE_PROVIDER_API) {
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return uri.toString()
        }
        return file.absolutePath
    }
}
