/*
 * Reassigns a non-null value to itself so that observers are notified again.
 */
package com.prinevo.adkx.ext

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.notifyObserver() {
    if (value != null) {
        value = value
    }
}
