/*
 * Binding adapters that show an epoch-millisecond timestamp as text, formatted with a
 * SimpleDateFormat pattern under Locale.CHINA, or show empty text when the timestamp or pattern is
 * null.
 */
package com.prinevo.adkx.databinding

import android.widget.TextView
import androidx.databinding.BindingAdapter
import java.text.SimpleDateFormat
import java.util.Locale

object TextViewBinding {

    @BindingAdapter(value = ["setTimestamp", "formmat"], requireAll = true)
    @JvmStatic
    fun setTimestamp(tv: TextView, timestamp: Long?, pattern: String?) {
        tv.text = if (timestamp != null && pattern != null) {
            SimpleDateFormat(pattern, Locale.CHINA).format(timestamp)
        } else ""
    }

    @BindingAdapter("setTimestamp1")
    @JvmStatic
    fun setTimestamp1(tv: TextView, timestamp: Long?) {
        // Full date and time down to seconds; setTimestamp2 drops the year and the seconds.
        setTimestamp(tv, timestamp, "yyyy-MM-dd HH:mm:ss")
    }

    @BindingAdapter("setTimestamp2")
    @JvmStatic
    fun setTimestamp2(tv: TextView, timestamp: Long?) {
        setTimestamp(tv, timestamp, "MM-dd HH:mm")
    }
}
