/*
 * Routes a request's State to a BaseViewModel: Loading posts a loading event, Success stops
 * loading and passes only PuPuSuccessResponse to onSuccess, and Error stops loading before running
 * the error chain. Loading changes travel through networkLoadingLiveData as one-shot Event
 * objects.
 */
package com.prinevo.adkx.ext

import com.prinevo.adkx.base.BaseViewModel
import com.prinevo.adkx.event.Event
import com.prinevo.adkx.event.LoadingEvent
import com.prinevo.adkx.http.core.HttpManager
import com.prinevo.adkx.http.model.PuPuResponse2
import com.prinevo.adkx.http.model.PuPuSuccessResponse
import com.prinevo.adkx.http.model.State

fun <T> BaseViewModel.handleState(
    state: State<PuPuResponse2<T>>,
    onError: ((code: Int, msg: String?, throwable: Throwable) -> Boolean)? = null,
    onSuccess: ((response: PuPuSuccessResponse<T>) -> Unit)? = null
) {
    innerHandleState(state, onError, onSuccess)
}

private fun <T> BaseViewModel.innerHandleState(
    state: State<PuPuResponse2<T>>,
    onError: ((code: Int, msg: String?, throwable: Throwable) -> Boolean)? = null,
    onSuccess: ((response: PuPuSuccessResponse<T>) -> Unit)? = null
) {
    when (state) {
        is State.Loading -> handleLoading(true)
        is State.Success -> handleSuccess(state.data, onSuccess)
        is State.Error -> {
            handleError(state.code, state.message, state.throwable, onError)
        }
    }
}

private fun <T> BaseViewModel.handleSuccess(
    response: PuPuResponse2<T>?,
    onSuccess: ((response: PuPuSuccessResponse<T>) -> Unit)? = null
) {
    handleLoading(false)
    // Other response subtypes stop the loading indicator but never reach onSuccess.
    if (response is PuPuSuccessResponse) {
        onSuccess?.invoke(response)
    }
}

private fun BaseViewModel.handleLoading(
    isLoading: Boolean,
    delayTime: Long = 300,
    loadingMsg: String? = null,
    isCancelAble: Boolean = true
) {
    // Setting value directly means this must run on the main thread, as LiveData requires.
    networkLoadingLiveData.value = Event(LoadingEvent(isLoading, isCancelAble, loadingMsg, null, delayTime))
}

fun BaseViewModel.handleError(
    code: Int, msg: String?, throwable: Throwable,
    onError: ((code: Int, msg: String?, throwable: Throwable) -> Boolean)? = null
) {
    handleLoading(false)
    val httpManager = HttpManager

    // A true from beforeErrorChain stops everything; otherwise onError decides, and only when it
    // is absent or returns false does afterErrorChain run.
    if (!httpManager.beforeErrorChain.handle(this, code, msg, throwable)) {
        if (onError?.invoke(code, msg, throwable) != true) {
            httpManager.afterErrorChain.handle(this, code, msg, throwable)
        }
    }
}
