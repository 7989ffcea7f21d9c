/*
 * Wraps every value in an Event before storing it, and unwraps it for observers through
 * EventObserver. Null inputs to the event helpers are dropped, and the plain setters are made
 * public so callers can push ready-made events.
 */
package com.prinevo.adkx.aac

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.prinevo.adkx.event.Event
import com.prinevo.adkx.event.EventObserver

@Suppress("unused")
class EventLiveData<T> : MutableLiveData<Event<T>>() {

    public override fun setValue(value: Event<T>?) {
        super.setValue(value)
    }

    public override fun postValue(value: Event<T>?) {
        super.postValue(value)
    }

    /**
     * Null is never stored; a null value makes this call do nothing. The same holds for
     * postEventValue, which can be called from any thread and is delivered later on the main
     * thread.
     */
    fun setEventValue(value: T?) {
        value?.apply {
            setValue(Event(this))
        }
    }

    fun postEventValue(value: T?) {
        value?.apply {
            postValue(Event(this))
        }
    }

    /**
     * The observer receives the unwrapped value of type T rather than the Event, and it is tied to
     * the owner's lifecycle.
     */
    fun observeEventValue(owner: LifecycleOwner, block: (T) -> Unit) {
        observe(owner, EventObserver(block))
    }
}
