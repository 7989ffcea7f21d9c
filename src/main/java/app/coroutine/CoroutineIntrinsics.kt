/*
 * Exposes two kotlin.coroutines intrinsics as plain functions for creating and intercepting
 * coroutines.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * The coroutine is created suspended; nothing runs until the returned continuation is resumed.
 */
fun <R, T> (suspend R.() -> T).createCoroutine(receiver: R, completion: Continuation<T>): Continuation<Unit> =
    createCoroutineUnintercepted(receiver, completion)

fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
    continuation.intercepted()
