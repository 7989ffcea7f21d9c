/*
 * Replaces a zero Int with a given default and keeps any other value.
 */
package com.prinevo.adkx.ext

fun Int.zeroToDefault(defaultNumber: Int): Int {
    // For example, 0.zeroToDefault(10) gives 10, while -3.zeroToDefault(10) stays -3.
    return if (this == 0) defaultNumber else this
}
