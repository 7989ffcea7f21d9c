/*
 * Helpers that validate strings with regexes, mask phone numbers, build ids and MD5 hashes, parse
 * dates and decode JSON with Gson. The functions are independent except that toDateLong builds on
 * toDate, and utcDateString2Long shares the single UTC formatter under a lock. Most parsing and
 * regex helpers fall back to a default instead of throwing: the input string, the current time, or
 * a mask.
 */
package com.prinevo.adkx.ext

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinevo.adk.util.LogCat
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 过滤特殊字符
 */
fun String.filterSpecialChar(): String {
    return this.run {
        try {
            // \s* also matches runs of spaces and tabs, so replaceAll strips every whitespace
            // character: "a b\tc" becomes "abc".
            val p = Pattern.compile("\\s*|\t|\r|\n")
            val m: Matcher = p.matcher(this)
            if (m.find()) {
                m.replaceAll("")
            } else {
                this
            }
        } catch (e: Exception) {
            e.printStackTrace()
            this
        }
    }
}

/**
 * 获取UUID
 */
fun String.Companion.getUUID(): String {
    val uuid = UUID.randomUUID().toString()
    // Dropping the four hyphens leaves 32 hex characters.
    return uuid.replace("-", "")
}


/**
 * 验证IP地址
 */
fun String.isIP(): Boolean {
    if (this.length < 7 || this.length > 15 || this.isEmpty()) {
        return false
    }
    val rexp =
        ("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]"
                + "\\d|25[0-5])){3}")
    val pat: Pattern = Pattern.compile(rexp)
    val mat: Matcher = pat.matcher(this)
    // matches() requires the whole string to be the address. The first octet must be 1-255.
    return mat.matches()
}

/**
 * 验证是否是整数
 */
fun isInteger(str: String): Boolean {
    // Only the form is checked, not the range, so a 30-digit string still counts.
    val pattern: Pattern = Pattern.compile("-?[0-9]+")
    return pattern.matcher(str).matches()
}

/**
 * 字符串非空不为""
 */
fun String?.isNotNullAndNotEmpty(): Boolean {
    return !(this == null || this.isEmpty())
}

/**
 * 隐藏手机号中间4位
 */
fun String.protectPhone(): String {
    return try {
        // Eleven consecutive digits keep their first three and last four: "13812345678" becomes
        // "138****5678". Other strings come back unchanged.
        replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
    } catch (e: Exception) {
        "***********"
    }
}

/**
 * 验证密码 8-20位字母数字组合
 */
fun validatePassword(psw: String?): Boolean {
    val psw2 = psw ?: return false
    if (psw2.isEmpty()) {
        return false
    }

    // The lookaheads reject input that is all digits or all letters: "abcd1234" passes, while
    // "12345678" and "abcdefgh" fail.
    val pattern = Pattern.compile("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,20}\$")
    return pattern.matcher(psw2).matches()
}

/**
 * 时间字符串转换为时间date
 */
fun String.toDate(pattern:String): Date {
    return try {
        // A parse failure returns the current time, so bad input looks like now.
        SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE).parse(this)
    } catch (e: Exception) {
        LogCat.e("时间字符串:转换出错")
        Date()
    }
}

/**
 * 时间字符串转长整型
 */
fun String.toDateLong(pattern: String): Long {
    return try {
        // An unparsable string gives the current time's millis, because toDate substitutes the
        // current date.
        this.toDate(pattern).time
    } catch (e: Exception) {
        LogCat.e("时间字符串: 转换出错")
        0
    }
}

fun <T> String.toJsonObject(classOfT: Class<T>): T {
    return Gson().fromJson(this,classOfT)
}

inline fun <reified T>String.toJsonObjectByTypeToken(): T {
    // The anonymous TypeToken subclass keeps the reified type, so a type such as List<Foo> keeps
    // its element type.
    val type = object :TypeToken<T>(){}.type
    return Gson().fromJson(this, type)
}

fun String.toMD5(): String {
    val digest: ByteArray =
        MessageDigest.getInstance("MD5").digest(this.toByteArray(Charset.defaultCharset()))
    // Signum 1 keeps the value positive. toString(16) drops leading zeros, so a digest starting
    // with byte 0x0a gives 31 characters.
    var hash = BigInteger(1, digest).toString(16)
    // 补足前导0至32位
    while (hash.length < 32) {
        hash = "0$hash"
    }
    return hash
}

/**
 * The quoted 'Z' is only a literal, so the zone comes from the formatter itself.
 */
@SuppressLint("SimpleDateFormat")
val UTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")

fun String.utcDateString2Long(): Long {
    try {
        // SimpleDateFormat holds mutable state, so the shared instance is locked and set to UTC
        // for each parse.
        return synchronized(UTC) {
            UTC.timeZone = TimeZone.getTimeZone("UTC");
            UTC.parse(this).time
        }
    } catch (e: ParseException) {
        e.printStackTrace();
    }
    // A ParseException falls through to here and yields the current time.
    return System.currentTimeMillis();
}
