/*
 * Reads a file line by line in the given charset (UTF-8 by default), passing each line to action.
 * Failures are printed, not thrown.
 */
package app.device2

import java.io.File
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * 功能描述：与文件读取相关功能
 */
fun File.processLines(charset: Charset = Charsets.UTF_8, action: (String) -> Unit) {
    kotlin.runCatching {
        InputStreamReader(this.inputStream(), charset)
            .buffered()
            .forEachLine(action = action)
    }.onFailure { it.printStackTrace() }
}
