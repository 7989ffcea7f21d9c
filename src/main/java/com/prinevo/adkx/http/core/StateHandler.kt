/*
 * Lets a scope owner show loading, with a default delay of 300, and receive error-handler events.
 */
package com.prinevo.adkx.http.core

import kotlinx.coroutines.CoroutineScope

interface StateHandler {
    val viewModelScope: CoroutineScope
    fun handleLoading(isLoading: Boolean, delay:Long = 300, message:String? = null, cancelable:Boolean = true)
    fun handleErrorHandlerEvent(event: Any)
}
