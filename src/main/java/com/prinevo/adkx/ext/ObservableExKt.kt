package com.prinevo.adkx.ext

import io.reactivex.Observable
import q6.b_2
import t6.f_2
import v6.a_2

private val onNextStub: (Any) -> Unit = {}

private val doOnSubscribeStub = { _: b_2 -> Unit }

private val onErrorStub = { _: Throwable -> Unit }

private val onFinallyStub = {}

private fun (() -> Unit).asOnFinallyAction(): t6.a_2 =
    if (this === onFinallyStub) a_2.c else t6.a_2 {
        this.invoke()
    }

private fun <T> asConsumer(onNext: (T) -> Unit): f_2<T> {
    // Compared by reference, so only the default stub takes the a_2.g() path; any lambda a caller
    // passes is wrapped, even an empty one.
    return if (onNext === onNextStub) {
        a_2.g()
    } else
        f_2 { onNext.invoke(it) }
}

private fun ((Throwable) -> Unit).asOnErrorConsumer(): f_2<Throwable> {
    return if (this === onErrorStub) a_2.g() else f_2 {
        this.invoke(
            it
        )
    }
}


/**
 * The defaults are the stub instances above, which the identity checks in the helpers rely on.
 */
fun <T : Any> Observable<T>.sIoAndOMainBy(
    onSubscribe: (b_2) -> Unit = doOnSubscribeStub,
    onError: (Throwable) -> Unit = onErrorStub,
    onFinally: () -> Unit = onFinallyStub,
    onNext: (T) -> Unit = onNextStub
): b_2 {
    return this
        .doOnSubscribe { asConsumer<b_2>(onSubscribe).accept(it) }
        .subscribeOn(p6.a_2.a())
        .subscribeOn(l7.a_2.b())
        .observeOn(p6.a_2.a())
        .doFinally { onFinally.asOnFinallyAction().run() }
        .subscribe(asConsumer(onNext), onError.asOnErrorConsumer())
}
