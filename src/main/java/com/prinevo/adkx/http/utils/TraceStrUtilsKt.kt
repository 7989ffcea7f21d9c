/*
 * Converts strings to and from Base64 over their UTF-8 bytes with Android's Base64, where NO_WRAP
 * keeps line breaks out of the encoded text; for valid input, decode2Str reverses encode2Base64.
 */
@file:JvmName("TraceStrUtilsKt")

package com.prinevo.adkx.http.utils

import android.util.Base64
import java.io.UnsupportedEncodingException

fun String.encode2Base64(): String {
    return try {
        Base64.encodeToString(this.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        ""
    }

}

fun String.decode2Str(): String {
    return try {
        String(Base64.decode(this.toByteArray(Charsets.UTF_8), Base64.NO_WRAP), Charsets.UTF_8)
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        ""
    }

}
