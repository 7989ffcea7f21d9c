/*
 * Builds a request tied to a ViewModel: callers register the service and optional callbacks, then
 * onNext launches a coroutine in viewModelScope. It runs onStart, calls service on Dispatchers.IO,
 * passes the response to next, sends any Exception to onError, and always ends with onComplete.
 * service must be set before onNext runs.
 */
package com.prinevo.adkx.http

import androidx.lifecycle.viewModelScope
import com.prinevo.adkx.model.PuPuResponse
import com.prinevo.adkx.viewmodel.PuPuViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 基于协程与ViewModel的响应扩展体
 */
class CoroutineHttpRequest<T> internal constructor(private val viewModel: PuPuViewModel) {

    /**
     * If it is left unset, reading it inside the coroutine throws, and that error reaches onError.
     */
    lateinit var service: suspend () -> PuPuResponse<T>

    private var onErrorStub: (cause: Throwable) -> Boolean = { false }

    private var onCompleteStub: () -> Unit = {}

    private var onStart: () -> Unit = {}

    fun service(loader: suspend () -> PuPuResponse<T>) {
        this.service = loader
    }

    fun onError(error: (cause: Throwable) -> Boolean) {
        onErrorStub = error
    }

    fun onComplete(complete: () -> Unit) {
        onCompleteStub = complete
    }

    fun onStart(init: () -> Unit) {
        onStart = init
    }

    fun onNext(next: (it: PuPuResponse<T>) -> Unit) {
        viewModel.viewModelScope.launch {
            onStart()
            try {
                try {
                    val result = withContext(Dispatchers.IO) {
                        service()
                    }
                    next(result)
                } catch (e: Exception) {
                    // Cancellation of viewModelScope also arrives here, since it is an Exception.
                    onErrorStub(e)
                }
            } finally {
                // This runs after success and after failure alike.
                onCompleteStub()
            }
        }
    }
}
