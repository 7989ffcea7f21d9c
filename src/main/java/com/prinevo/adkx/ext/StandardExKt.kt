/*
 * Provides null-check helpers for several values at once. guardLet returns the values as a
 * non-null list or runs a closure that must leave, ifLet runs a block only when all values are
 * non-null, and the safeLet overloads for two to five typed arguments call the block or return
 * null.
 */
package com.prinevo.adkx.ext

inline fun <T>guardLet(vararg elements: T?, closure: () -> Nothing) : List<T> {
    // closure returns Nothing, so it must throw or return from the caller, which the inline
    // function allows. The returned list therefore always holds every element in order.
    return if (elements.all {it != null}) {
        elements.filterNotNull()
    } else {
        closure()
    }
}

inline fun <T> ifLet(vararg elements: T?, closure: (List<T>) -> Unit) {
    if (elements.all { it != null }) {
        closure(elements.filterNotNull())
    }
}

/**
 * 【预控块】在 使用多个优选项前，可以使用该函数实现预控
 * */
inline fun <T1,T2,T3,T4, R> safeLet(first: T1?, second: T2?,third:T3?,four:T4?, block: (T1, T2,T3,T4) -> R?): R? {
    // A null returned by the block cannot be told apart from a missing argument.
    return if (first != null && second != null && third != null && four != null) block(first, second,third,four) else null
}

fun <T1, T2, T3,T4,T5, R> safeLet(first: T1?, second: T2?,third:T3?,four:T4?,fifth:T5?, block: (T1, T2,T3,T4,T5) -> R?): R? {
    return if (first != null && second != null && third != null && four != null&&fifth!=null) block(
        first, second,
        third, four, fifth
    ) else null
}

fun <T1, T2, T3,R> safeLet(first: T1?, second: T2?,third:T3?, block: (T1, T2,T3) -> R?): R? {
    return if (first != null && second != null && third != null) block(
        first,
        second,
        third
    ) else null
}

fun <T1, T2, R> safeLet(first: T1?, second: T2?, block: (T1, T2) -> R?): R? {
    return if (first != null && second != null) block(first, second) else null
}
