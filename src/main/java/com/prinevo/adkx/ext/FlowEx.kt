/*
 * Extensions that feed a flow of State-wrapped responses into a StateHandler. A loading state
 * turns the handler's loading indicator on. A success state turns it off and passes a
 * PuPuSuccessResponse to a callback. An error state turns it off and runs the error path in
 * innerHandleError. observe collects in vm.viewModelScope, and onError and onLoading are operators
 * that remove Error or Loading states from the stream and handle them there.
 */
package com.prinevo.adkx.ext

import com.prinevo.adkx.base.BaseViewModel
import com.prinevo.adkx.http.core.HttpManager
import com.prinevo.adkx.http.core.StateHandler
import com.prinevo.adkx.http.model.PuPuResponse2
import com.prinevo.adkx.http.model.PuPuSuccessResponse
import com.prinevo.adkx.http.model.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

fun <T> Flow<State<PuPuResponse2<T>>>.observe(
    vm: StateHandler,
    errorBlock: ((Int, String?, Throwable) -> Boolean)? = null,
    onCompletion: suspend FlowCollector<T>.(Throwable?) -> Unit = {},
    onSuccess: ((PuPuSuccessResponse<T>) -> Unit)? = null
) {
    // flowOn moves only the upstream to IO, so the handlers in onEach run in the context of
    // viewModelScope.
    this.flowOn(Dispatchers.IO)
        .onEach {
            handleState(vm, it, errorBlock, onSuccess)
        }
        .onCompletion(onCompletion)
        .catch {
            it.printStackTrace()
            innerHandleError(vm, -1, null, it, errorBlock)
        }.launchIn(vm.viewModelScope)
}


fun <T> handleState(
    vm: StateHandler,
    state: State<PuPuResponse2<T>>,
    errorBlock: ((Int, String?, Throwable) -> Boolean)?,
    onSuccess: ((PuPuSuccessResponse<T>) -> Unit)?
) {
    when (state) {
        is State.Loading -> {
            innerHandleLoading(vm, true)
        }
        is State.Success -> {
            innerHandleSuccess(vm, state.data, onSuccess)
        }
        is State.Error -> {
            innerHandleError(vm, state.code, state.message, state.throwable, errorBlock)
        }
    }
}

fun innerHandleError(
    vm: StateHandler,
    code: Int,
    message: String?,
    throwable: Throwable,
    errorBlock: ((Int, String?, Throwable) -> Boolean)? = null,
) {
    vm.handleLoading(false)
    // The error handlers run in order, and the first one that returns true stops the rest. A true
    // from beforeErrorChain skips both the caller's errorBlock and afterErrorChain.
    if (HttpManager.beforeErrorChain.handle(vm, code, message, throwable)) return
    if (errorBlock?.invoke(code, message, throwable) == true) return
    HttpManager.afterErrorChain.handle(vm, code, message, throwable)
}

fun innerHandleLoading(
    vm: StateHandler,
    loading: Boolean,
    delay: Long = 300,
    tip: String? = null,
    cancelable: Boolean = true
) {
    vm.handleLoading(loading, delay, tip, cancelable)
}


fun <T> innerHandleSuccess(
    vm: StateHandler,
    data: PuPuResponse2<T>?,
    onSuccess: ((PuPuSuccessResponse<T>) -> Unit)? = null
) {
    vm.handleLoading(false)
    // A null or non-success response only hides the loading indicator.
    if (data is PuPuSuccessResponse<T>) {
        onSuccess?.invoke(data)
    }
}

fun <T> Flow<State<PuPuResponse2<T>>>.onError(
    vm: BaseViewModel,
    errorBlock: ((Int, String?, Throwable) -> Boolean)? = null
): Flow<State<PuPuResponse2<T>>> = flow {
    collect {
        if (it is State.Error) {
            innerHandleError(vm, it.code, it.message, it.throwable, errorBlock)
        } else {
            emit(it)
        }
    }
}.flowOn(Dispatchers.Main)


fun <T> Flow<State<PuPuResponse2<T>>>.onLoading(
    action: () -> Unit
): Flow<State<PuPuResponse2<T>>> = flow {

    collect {
        if (it is State.Loading) {
            // The Loading state is not emitted, so a downstream observe never turns loading on.
            action.invoke()
        } else {
            emit(it)
        }
    }
}.flowOn(Dispatchers.Main)
