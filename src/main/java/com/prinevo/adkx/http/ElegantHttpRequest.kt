package com.prinevo.adkx.http

import io.reactivex.android.schedulers.AndroidSchedulers
import com.prinevo.adkx.ext.addToCompositeDisposable
import com.prinevo.adkx.ext.sIoAndOMainBy
import com.prinevo.adkx.model.PuPuResponse
import com.prinevo.adkx.viewmodel.PuPuViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Collects callbacks for one request, then subscribes in onNext and ties that subscription to
 * viewModel.
 */
class ElegantHttpRequest<T>(private val viewModel: PuPuViewModel) {

    var observable: Observable<PuPuResponse<T>>? = null
        set(value) {
            // Stored already scheduled: work runs on the IO scheduler and results arrive on the
            // main thread, so reading this back gives the wrapped stream.
            field = value?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
        }

    /**
     * Return true when the error is handled; the default false passes it on to viewModel.
     */
    private var onErrorStub: ((Throwable) -> Boolean) = { false }
    private var onFinallyStub: () -> Unit = {}
    private var doOnSubscribeStub: (Disposable.() -> Unit) = {}

    fun onError(error: (Throwable) -> Boolean) {
        onErrorStub = error
    }

    fun onFinally(`finally`: () -> Unit) {
        onFinallyStub = `finally`
    }

    fun onNext(other: Observable<PuPuResponse<T>>, next: (PuPuResponse<T>) -> Unit) {
        // Both streams feed the same callbacks, but only the stored observable carries the
        // schedulers set above; an unset observable adds nothing.
        Observable.merge(observable ?: Observable.empty(), other)?.apply {
            sIoAndOMainBy(
                { doOnSubscribeStub(it) },
                { it ->
                    // Fall back to the view model when no custom handler consumed the error
                    if (!onErrorStub(it)) {
                        viewModel.handleResponse(PuPuResponse.error<T>(it.message))
                    }
                },
                { onFinallyStub() },
                next,
            )?.addToCompositeDisposable(viewModel)
        }
    }

    fun onNext(next: (PuPuResponse<T>) -> Unit) {
        // Nothing is subscribed while observable is unset. The stubs are read when each callback
        // fires, not when onNext is called.
        observable?.run {
            sIoAndOMainBy(
                { doOnSubscribeStub(it) },
                { it ->
                    // Fall back to the view model when no custom handler consumed the error
                    if (!onErrorStub(it)) {
                        viewModel.handleResponse(PuPuResponse.error<T>(it.message))
                    }
                },
                { onFinallyStub() },
                next,
            )?.addToCompositeDisposable(viewModel)
        }
    }

    fun onStart(init: Disposable.() -> Unit) {
        doOnSubscribeStub = init
    }
}
