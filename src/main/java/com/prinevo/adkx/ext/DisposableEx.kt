/*
 * Registers this disposable with the view model through its addToCompositeDisposable method.
 */
package com.prinevo.adkx.ext

import com.prinevo.adkx.viewmodel.PuPuViewModel
import io.reactivex.disposables.Disposable

// Observable、Disposable 添加到 ViewModel#CompositeDisposable
fun Disposable.addToCompositeDisposable(viewModel: PuPuViewModel) {
    viewModel.addToCompositeDisposable(this)
}
