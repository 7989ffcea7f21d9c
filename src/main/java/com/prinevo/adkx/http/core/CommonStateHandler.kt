/*
 * Ties a coroutine scope to a lifecycle owner. The scope runs on the main dispatcher under a
 * supervisor job, and it is cancelled when the owner reaches ON_DESTROY.
 */
package com.prinevo.adkx.http.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class CommonStateHandler(lifecycleOwner: LifecycleOwner) : StateHandler, LifecycleObserver {

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings, and Main.immediate runs
     * work at once when the caller is already on the main thread.
     */
    private val scope = CloseableCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override val viewModelScope: CoroutineScope
        get() = scope

    init {
        // The observer is registered during construction, so the scope is closed even if no other
        // method is ever called.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        scope.close()
    }

    override fun handleLoading(loading: Boolean, timeout: Long, message: String?, backable: Boolean) {
    }

    override fun handleErrorHandlerEvent(obj: Any) {
    }

    class CloseableCoroutineScope(override val coroutineContext: CoroutineContext) : Closeable, CoroutineScope {
        override fun close() {
            coroutineContext.cancel()
        }
    }
}
