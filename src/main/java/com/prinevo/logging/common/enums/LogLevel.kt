/*
 * Defines ordered logging thresholds spaced ten apart and maps a raw number back to its level.
 */
package com.prinevo.logging.common.enums

enum class LogLevel(val level: Int) {

    ALL(0),

    VERBOSE(10),

    INFO(20),

    WARN(30),

    ERROR(40),

    NONE(50);

    companion object {

        @JvmStatic
        fun getLogLevel(level: Int): LogLevel {
            // An unmatched number such as 15 falls through to NONE, not to the nearest level.
            for (value in values()) {
                if (value.level == level) {
                    return value
                }
            }
            return NONE
        }
    }

}
