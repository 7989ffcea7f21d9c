/*
 * Re-emits every value, then runs the action only if the upstream ends without an exception or
 * cancellation.
 */
package com.prinevo.adkx.ext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

/**
 * 扩展方法，任务成功执行Action
 */

public inline fun <T> Flow<T>.onCompleted(crossinline action: () -> Unit): Flow<T> = flow {
    collect { value -> emit(value) }
    action.invoke()
}
