package com.prinevo.adkx.event

/**
 * A value delivered once through LiveData: [getContentIfNotHandled] hands it out the first time
 * and null after that; [peekContent] reads it without handling it.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }

    fun peekContent(): T = content
}
