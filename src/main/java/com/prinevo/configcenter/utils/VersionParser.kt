package com.prinevo.configcenter.utils

/**
 * Turns an app version from the config center into a number comparable with the app's
 * versionCode: plain digits are the code itself ("30105"); a dotted name maps each part to two
 * decimal places ("3.1.5" -> 30105). Anything else is 0.
 */
object VersionParser {

    @JvmStatic
    fun parse(version: String?): Int {
        val text = version?.trim() ?: return 0
        if (!text.matches(Regex("\\d+(\\.\\d+)*"))) {
            return 0
        }
        val parts = text.split('.')
        if (parts.size == 1) {
            return text.toIntOrNull() ?: 0
        }
        return parts.fold(0) { code, part -> code * 100 + part.toInt() } * if (parts.size == 2) 100 else 1
    }
}
