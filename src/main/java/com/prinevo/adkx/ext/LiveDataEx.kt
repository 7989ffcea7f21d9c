/*
 * Each helper wraps a lambda in an Observer, registers it, and returns the wrapper, which is the
 * handle removeObserver needs. The forever variants stay registered until removed. The nonNull
 * variants drop null values, so their callback never sees null.
 */
package com.prinevo.adkx.ext

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

@MainThread
inline fun <T> LiveData<T>.safeObserve(owner: LifecycleOwner, crossinline onChanged: (T) -> Unit): Observer<T> {
    // crossinline is required because the lambda runs later inside the Observer, not in this
    // inline body.
    val wrappedObserver = Observer<T> { t -> onChanged.invoke(t) }
    observe(owner, wrappedObserver)
    return wrappedObserver
}

@MainThread
inline fun <T> LiveData<T>.safeObserveForever(crossinline onChanged: (T) -> Unit): Observer<T> {
    val wrappedObserver = Observer<T> { t -> onChanged.invoke(t) }
    observeForever(wrappedObserver)
    return wrappedObserver
}

@MainThread
inline fun <T> LiveData<T>.nonNullObserve(owner: LifecycleOwner, crossinline onChanged: (T) -> Unit): Observer<T> {
    val wrappedObserver = Observer<T> { _t ->
        _t?.let { t -> onChanged.invoke(t) }
    }
    observe(owner, wrappedObserver)
    return wrappedObserver
}

@MainThread
inline fun <T> LiveData<T>.nonNullObserveForever(crossinline onChanged: (T) -> Unit): Observer<T> {
    val wrappedObserver = Observer<T> { _t ->
        _t?.let { t -> onChanged.invoke(t) }
    }
    observeForever(wrappedObserver)
    return wrappedObserver
}
