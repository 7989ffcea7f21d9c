/*
 * Formats epoch milliseconds as text with SimpleDateFormat, using the pattern yyyy-MM-dd HH:mm:ss
 * when no pattern or an empty one is given.
 */
package logfile

import java.text.SimpleDateFormat
import java.util.Locale

internal class TimeFormatter {
    companion object {
        fun formatTime(time: Long?): String {
            return this.formatTime(time, null)
        }
        fun formatTime(time: Long?, format: String?): String {
            val timeFormat = if (format.isNullOrEmpty()) {
                "yyyy-MM-dd HH:mm:ss"
            } else {
                format
            }
            val sdf = SimpleDateFormat(timeFormat, Locale.CHINA)
            // A null time is formatted as epoch 0, and a new formatter is built on each call, so
            // no formatter is shared between callers.
            return sdf.format(time ?: 0)
        }
    }
}
