/*
 * Shares state between screens in a ViewModel in two ways: a counted LiveData carries
 * Event-wrapped key/value pairs, and a two-level map stores values under the runtime class of the
 * caller and a string key. putState creates a class's map on first use, getState reads without
 * clearing, and clearState drops a class's whole map.
 */
package com.prinevo.adkx.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.prinevo.adkx.event.Event

class PuPuSharedViewModel : ViewModel() {

    val data = SharedLiveData<Event<Pair<String, Any?>>>()
    /**
     * Inner maps are nullable: clearState stores null instead of removing the entry, and putState
     * treats a null entry as absent and replaces it.
     */
    private val dataContainer = HashMap<Class<*>, HashMap<String, Any?>?>()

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

    companion object {

        const val START_VERSION = -1
    }

    fun clearState(dest: Any) {
        dataContainer[dest::class.java] = null
    }

    fun <T> getState(kClass: Class<*>, key: String): T? {
        return dataContainer[kClass]?.get(key) as? T
    }

    // Returns the stored value and clears it
    fun <T> fetchState(kClass: Class<*>, key: String): T? {
        return dataContainer[kClass]?.let {
            val result = it[key] as? T
            // The key is set to null rather than removed, so a later getState for it also returns
            // null.
            it[key] = null
            result
        }
    }

    fun putState(dest: Any, key: String, value: Any?) {
        val map = dataContainer[dest::class.java] ?: kotlin.run {
            val map = HashMap<String, Any?>()
            dataContainer[dest::class.java] = map
            map
        }
        map[key] = value
    }

    interface SharedCallback {
        fun onShared(pair: Pair<String, Any?>)
    }
}
