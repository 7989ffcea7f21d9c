/*
 * Fragment view-model creation through createViewModelLazy. Both makeViewModel variants build a
 * PuPuViewModelFactory from the fragment and its arguments and scope the model to the fragment's
 * own store. viewModels2 lets the caller pick the store owner and factory, and returns the lazy
 * without resolving it.
 */
package com.prinevo.adkx.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.prinevo.adkx.aac.PuPuViewModelFactory
import kotlin.reflect.KClass

inline fun <reified T: ViewModel> Fragment.makeViewModel(): T {
    val factoryProducer = { PuPuViewModelFactory(this, arguments) }
    val ownerProducer = { this }

    // Returning the delegated property reads it right away, so the model is created before return;
    // viewModelStore throws if the fragment is not attached.
    val workspaceViewModel by createViewModelLazy(
        T::class,
        { ownerProducer().viewModelStore },
        factoryProducer = factoryProducer
    )
    return workspaceViewModel
}

fun <T: ViewModel> Fragment.makeViewModel2(kClz: KClass<T>): T {
    val factoryProducer = { PuPuViewModelFactory(this, arguments) }
    val ownerProducer = { this }

    val workspaceViewModel by createViewModelLazy(
        kClz,
        { ownerProducer().viewModelStore },
        factoryProducer = factoryProducer
    )
    return workspaceViewModel
}

fun <VM : ViewModel> Fragment.viewModels2(kvm: KClass<VM>,
    ownerProducer: () -> ViewModelStoreOwner = { this },
    factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> {
    // A null factoryProducer makes createViewModelLazy fall back to the owner's default factory.
    return createViewModelLazy(kvm, { ownerProducer().viewModelStore }, factoryProducer = factoryProducer)
}
