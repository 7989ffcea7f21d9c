/*
 * Compresses a string to GZIP bytes in memory, returning null for empty input or when the stream
 * throws.
 */
package com.prinevo.infra.apm.internal.utils

import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.zip.GZIPOutputStream

internal object GZipUtil {
    @JvmStatic
    fun compressForGzip(unGzipStr: String): ByteArray? {
        return if (TextUtils.isEmpty(unGzipStr)) null else try {
            val bos = ByteArrayOutputStream()
            val gos = GZIPOutputStream(bos)
            gos.write(
                unGzipStr.toByteArray(Charsets.UTF_8)
            )
            // Closing the GZIP stream writes its trailer into bos, so the bytes must be read only
            // after this call or the result would be incomplete.
            gos.close()
            val retData = bos.toByteArray()
            bos.flush()
            bos.close()
            retData
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
