/*
 * Formats an epoch-millisecond time with the given pattern, using a new SimpleDateFormat with a
 * simplified Chinese locale on each call.
 */
package com.prinevo.infra.apm.internal.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object ApmTimeUtil {

    fun getSpecialDateStr(time: Long, pattern: String): String {
        val date = Date(time)
        return SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE).format(date)
    }
}
