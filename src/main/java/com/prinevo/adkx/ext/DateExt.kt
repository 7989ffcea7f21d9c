/*
 * Formats the date with the given pattern in Simplified Chinese locale, building a new formatter
 * on each call.
 */
package com.prinevo.adkx.ext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.toSpecialDateStr(pattern: String): String {
    val sdf = SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE)
    return sdf.format(this)
}
