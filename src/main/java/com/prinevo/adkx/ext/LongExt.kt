/*
 * Formats Long values as a date string and as an amount divided by 100.
 */
package com.prinevo.adkx.ext

import android.annotation.SuppressLint
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
fun Long.toSpecialDateStr(pattern: String) : String {
    return SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE).format(Date(this))
}

/**
 * The division is exact before Double.toString: 12345 gives 123.45, 100 gives 1.0, and 1000000000
 * gives 1.0E7.
 */
fun Long.toPriceStr(): String =
    BigDecimal.valueOf(this).divide(BigDecimal.valueOf(100), 10, BigDecimal.ROUND_HALF_UP)
            .toDouble().toString()
