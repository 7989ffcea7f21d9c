/*
 * Holds one shared LiveData of Event-wrapped NavDirections in a MutableLiveData subclass whose
 * version counter starts at START_VERSION and rises on every set. setMyValue goes through the same
 * overridden setValue, so it counts too.
 */
package com.prinevo.adkx.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDirections

import com.prinevo.adkx.event.Event

class PuPuSharedNavViewModel : ViewModel() {

    inner class SharedLiveData<T> : MutableLiveData<T>() {

        // Incremented on every set so observers can tell new values from ones already seen
        var version = START_VERSION

        fun setMyValue(value: T) {
            setValue(value)
        }

        override fun setValue(value: T) {
            ++version
            super.setValue(value)
        }
    }

    val fragment = SharedLiveData<Event<NavDirections>>()

    companion object {

        const val START_VERSION = -1
    }

    interface SharedCallback {
        fun onShared(data: NavDirections)
    }
}
