/*
 * Base ViewModel that exposes LiveData event channels for a view layer to observe, collects RxJava
 * disposables to dispose when cleared, and turns a PuPuResponse into loading-dialog, success or
 * error events. Subclasses must implement onResponseError. request and request2 each build an HTTP
 * request object bound to this ViewModel and run the caller's configuration block on it.
 */
package com.prinevo.adkx.viewmodel

import android.os.Bundle

import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavDirections

import com.prinevo.adkx.app.SyncMutableLiveData
import com.prinevo.adkx.base.BaseViewModel
import com.prinevo.adkx.event.Event
import com.prinevo.adkx.http.CoroutineHttpRequest
import com.prinevo.adkx.http.ElegantHttpRequest
import com.prinevo.adkx.model.PuPuResponse
import com.prinevo.adkx.view.dialog.PuPuDialog

import kotlin.reflect.KClass

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class PuPuViewModel : BaseViewModel() {

    val titleLiveData = MutableLiveData<String>()

    val navigationFragmentLiveData = MutableLiveData<Event<NavDirections>>()
    val destinationFragmentIdLiveData = MutableLiveData<Event<Int>>()
    val navigationLiveData = MutableLiveData<Event<Pair<KClass<*>, Bundle>>>()
    val serviceLiveData = MutableLiveData<Event<Pair<KClass<*>, Bundle>>>()
    val navigationForResultLiveData = MutableLiveData<Event<Triple<KClass<*>, Int, Bundle>>>()
    val redirectionLiveData = MutableLiveData<Event<Pair<KClass<*>, Bundle>>>()
    val finishLiveData = MutableLiveData<Event<Boolean>>()
    val finishFragmentLiveData = MutableLiveData<Event<Boolean>>()

    open fun onDialogPositiveButtonClicked(which: Int, tag: Any?) {}

    open fun onDialogNegativeButtonClicked(which: Int, tag: Any?) {}

    val sharedDataEventLiveData = MutableLiveData<Event<Pair<String, Any?>>>()
    val sharedDataLiveData = MutableLiveData<Event<Map<String, Any?>>>()

    val toastLiveData = MutableLiveData<Event<String>>()

    /**
     * The Triple holds show, cancelable and message: handleResponse sets show to true while status
     * is 0x00 and to false otherwise.
     */
    val loadingDialogLiveData = SyncMutableLiveData<Event<Triple<Boolean, Boolean, String?>>>()

    val alertDialogLiveData = MutableLiveData<Event<PuPuDialog>>()

    val keyboardVisibleLiveData = MutableLiveData<Event<Boolean>>()
    val executePendingBindingsEvent = MutableLiveData<Event<Unit>>()

    private val compositeDisposable by lazy { CompositeDisposable() }

    @CallSuper
    fun addToCompositeDisposable(d: Disposable) {
        compositeDisposable.add(d)
    }

    @CallSuper
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    @CallSuper
    fun removeCompositeDisposable(d: Disposable) {
        // RxJava's delete takes the disposable out of the set without disposing it, unlike remove.
        compositeDisposable.delete(d)
    }

    abstract fun onResponseError(
        errCode: Int?,
        errMsg: String?
    ): Boolean

    @MainThread
    fun <T> handleResponse(
        response: PuPuResponse<T>,
        message: String? = null,
        cancelable: Boolean = true,
        skipErrorHandling: Boolean = false,
        showToast: Boolean = true,
        onError: ((errCode: Int?, errMsg: String) -> Unit)? = null,
        onSuccess: ((response: PuPuResponse<T>) -> Unit)? = null
    ) {
        // Status 0x00 shows the loading dialog and stops there. Any other status hides the dialog
        // and then resolves the outcome.
        when (response.status) {
            0x00 -> { loadingDialogLiveData.value = Event(Triple(true, cancelable, message)) }
            else -> {
                loadingDialogLiveData.value = Event(Triple(false, cancelable, null))
                // With skipErrorHandling, onSuccess runs for every status other than 0x00,
                // failures included, and no toast or onError follows.
                if (skipErrorHandling) {
                    onSuccess?.invoke(response)
                } else {
                    when {
                        // Success needs both status 0x01 and errCode 0x00, so a null errCode fails
                        // this check.
                        response.status == 0x01 && response.errCode == 0x00 -> {
                            onSuccess?.invoke(response)
                            return
                        }
                        // If onResponseError returns true, the error counts as handled: no toast
                        // is shown and onError is not called.
                        onResponseError(response.errCode, response.errMsg) -> {
                        }
                        else -> {
                            // This fallback text is used for both the toast and onError when
                            // errMsg is null.
                            val defaultErrMsg = "\u7f51\u7edc\u4e0d\u7ed9\u529b"
                            if (showToast) {
                                toastLiveData.value = Event(response.errMsg ?: defaultErrMsg)
                            }
                            onError?.invoke(response.errCode, response.errMsg ?: defaultErrMsg)
                        }
                    }
                }
            }
        }
    }

    fun <T> request(httpRequest: ElegantHttpRequest<T>.() -> Unit) {
        // Each call makes a new request object bound to this ViewModel and applies the block to it
        // at once.
        httpRequest.invoke(ElegantHttpRequest(this))
    }

    fun <T> request2(httpRequest: CoroutineHttpRequest<T>.() -> Unit) {
        httpRequest.invoke(CoroutineHttpRequest(this))
    }
}
