/*
 * Subscribes an Observable on the IO scheduler and delivers its results on the Android main
 * thread, with every callback optional. Each default is a private stub lambda. The helpers compare
 * a passed callback by reference against its stub and use RxJava's empty Action or Consumer when
 * it matches; otherwise they wrap the lambda.
 */
package com.prinevo.adkx.ext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

private val onNextStub: (Any) -> Unit = {}

private val doOnSubscribeStub = { _: Disposable -> Unit }

private val onErrorStub = { _: Throwable -> Unit }

private val onFinallyStub = {}

/**
 * Yields Functions.EMPTY_ACTION only when the receiver is the exact onFinallyStub instance; any
 * other lambda, even an empty one, is wrapped.
 */
private fun (() -> Unit).asOnFinallyAction(): Action =
    if (this === onFinallyStub) Functions.EMPTY_ACTION else Action {
        this.invoke()
    }

private fun <T> asConsumer(onNext: (T) -> Unit): Consumer<T> {
    // Compared by reference, so only the default stub takes the Functions.emptyConsumer() path; any lambda a caller
    // passes is wrapped, even an empty one.
    return if (onNext === onNextStub) {
        Functions.emptyConsumer()
    } else
        Consumer { onNext.invoke(it) }
}

private fun ((Throwable) -> Unit).asOnErrorConsumer(): Consumer<Throwable> {
    return if (this === onErrorStub) Functions.emptyConsumer() else Consumer {
        this.invoke(
            it
        )
    }
}


/**
 * Returns the Disposable from subscribe, and disposing it cancels the upstream. onNext and onError
 * run on the main thread, and there is no completion callback.
 */
fun <T : Any> Observable<T>.sIoAndOMainBy(
    onSubscribe: (Disposable) -> Unit = doOnSubscribeStub,
    onError: (Throwable) -> Unit = onErrorStub,
    onFinally: () -> Unit = onFinallyStub,
    onNext: (T) -> Unit = onNextStub
): Disposable {
    return this
        .doOnSubscribe { asConsumer<Disposable>(onSubscribe).accept(it) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally { onFinally.asOnFinallyAction().run() }
        .subscribe(asConsumer(onNext), onError.asOnErrorConsumer())
}
