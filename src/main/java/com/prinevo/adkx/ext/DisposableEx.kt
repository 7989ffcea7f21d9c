package com.prinevo.adkx.ext

import com.prinevo.adkx.viewmodel.PuPuViewModel
import q6.b_2

// Observable、Disposable 添加到 ViewModel#CompositeDisposable
fun b_2.addToCompositeDisposable(viewModel: PuPuViewModel) {
    // The view model's CompositeDisposable then owns this subscription.
    viewModel.addToCompositeDisposable(this)
}
