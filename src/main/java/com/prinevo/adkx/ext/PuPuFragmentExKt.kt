/*
 * Turns a stream of loading events into one progress dialog per Fragment. A counter keyed by the
 * fragment tracks outstanding show events, and only the first show may be delayed through a
 * main-looper Handler. A hide that brings the counter to zero removes pending posts and dismisses
 * the dialog. The handler, counter and dialog map are captured by the returned observer and
 * cleared on the view lifecycle's ON_DESTROY, so this must be called while the fragment has a view
 * lifecycle owner.
 */
package com.prinevo.adkx.ext

import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.prinevo.adkx.event.Event
import com.prinevo.adkx.event.EventObserver
import com.prinevo.adkx.event.LoadingEvent
import java.util.WeakHashMap
import app.dialog.createProgressDialog

/**
 * 此方法会对network的loading事件进行统一处理
 *
 */


fun Fragment.getNetworkLoadingObserver(): Observer<Event<LoadingEvent>> {

    // Created lazily on the first delayed show; while it is null, every removeCallbacksAndMessages
    // call is skipped.
    var networkLoadingHandler: Handler? = null

    // Both maps are keyed by this fragment, so the count and the dialog follow the fragment
    // instance.
    val loadingCounterMap = WeakHashMap<Any, Int>()
    val loadingViewMap = WeakHashMap<Any, ProgressDialog?>()

    viewLifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            networkLoadingHandler?.removeCallbacksAndMessages(null)
            loadingCounterMap.clear()
            loadingViewMap.values.forEach { it?.dismiss() }
            loadingViewMap.clear()
        }
    })

    return EventObserver {
        // Events arriving with no context are dropped without changing the counter.
        if (context == null) {
            return@EventObserver
        }
        if (it.show) {
            // Example: two show events before any hide leave the count at 2, and the second calls
            // showLoading at once.
            var value = loadingCounterMap[this]
            if (value == null) {
                loadingCounterMap[this] = 1
            } else {
                loadingCounterMap[this] = value + 1
            }
            value = loadingCounterMap[this]
            if (value == null) {
                return@EventObserver
            }
            // A nested show ignores its delay; only the first show can be delayed.
            if (value > 1) {
                showLoading(
                    networkLoadingHandler,
                    loadingViewMap,
                    this,
                    it
                )
            } else {
                // For the first show, a zero delay shows now; otherwise showLoading is posted
                // after it.delay milliseconds, and a hide arriving in between removes that post.
                if (it.delay == 0L) {
                    showLoading(
                        networkLoadingHandler,
                        loadingViewMap,
                        this,
                        it
                    )
                } else {
                    if (networkLoadingHandler == null) {
                        networkLoadingHandler = Handler(Looper.getMainLooper())
                    }
                    networkLoadingHandler?.postDelayed({
                        showLoading(
                            networkLoadingHandler,
                            loadingViewMap,
                            this,
                            it
                        )
                    }, it.delay)
                }
            }
        } else {
            var value = loadingCounterMap[this]
            // A hide with no count recorded still cancels pending posts, dismisses any dialog and
            // starts the count at 0.
            if (value == null) {
                networkLoadingHandler?.removeCallbacksAndMessages(null)
                hideLoading(loadingViewMap, this)
                loadingCounterMap[this] = 0
            }
            if (value != null) {
                // Example: at count 2, a hide leaves 1 and the dialog stays; the next hide reaches
                // 0, removes pending posts and dismisses the dialog. The count is floored at 0, so
                // extra hides cannot go negative.
                value -= 1
                if (value <= 0) {
                    //立即执行事件可以取消delay的事件，同时其自身也不用走delay了
                    networkLoadingHandler?.removeCallbacksAndMessages(null)
                    hideLoading(loadingViewMap, this)
                }
                if (value > 0) {
                    loadingCounterMap[this] = value
                } else {
                    loadingCounterMap[this] = 0
                }
            }
        }
    }
}


/**
 * Dismisses the dialog but keeps it in the map, so the next show reuses the same instance.
 */
private fun hideLoading(
    loadingViewMap: MutableMap<Any, ProgressDialog?>,
    key: Any
) {
    loadingViewMap[key]?.dismiss()
}


private fun showLoading(
    networkLoadingHandler: Handler?,
    loadingViewMap: MutableMap<Any, ProgressDialog?>,
    key: Fragment,
    it: LoadingEvent
) {
    // Removing every pending callback keeps an earlier delayed show from firing after this one.
    networkLoadingHandler?.removeCallbacksAndMessages(null)
    var dialog = loadingViewMap[key]
    // The first call stores the dialog returned by createProgressDialog; later calls only show()
    // the stored one.
    if (dialog == null) {
        val context = key.context
        if (context != null) {
            dialog = createProgressDialog(context, it.message, it.title) { loadDialog ->
                loadDialog.setCancelable(it.cancelable)
            }
        }
        // Stores null when the fragment has no context, so a later call tries creation again.
        loadingViewMap[key] = dialog
    } else {
        dialog.show()
    }
    // Applied on both paths so outside touches never dismiss the dialog; setCancelable is applied
    // only when the dialog is created, from that first event.
    dialog?.setCanceledOnTouchOutside(false)
}
