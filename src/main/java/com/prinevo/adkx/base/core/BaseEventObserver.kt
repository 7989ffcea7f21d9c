/*
 * Connects a fragment to its BaseEventSubject: each LiveData is observed with the fragment's view
 * lifecycle owner, and each event becomes an action on the host activity, such as finishing it, a
 * toast, an activity start or an alert. Observers stop with the fragment's view, and nothing is
 * observed when there is no activity.
 */
package com.prinevo.adkx.base.core

import android.widget.Toast
import androidx.lifecycle.Observer
import com.prinevo.adkx.base.BaseFragment
import com.prinevo.adkx.base.BindingHandler
import com.prinevo.adkx.event.handle
import com.prinevo.adkx.ext.getNetworkLoadingObserver

class BaseEventObserver(val context: BaseFragment<*, *>, subject: BaseEventSubject) {

    init {
        // viewLifecycleOwner throws when the fragment has no view, so construct this only while
        // the view exists.
        val lifecycleOwner = context.viewLifecycleOwner
        val ctx = context.activity
        if (ctx != null) {
            subject.networkLoadingLiveData.observe(lifecycleOwner, getNetworkLoadingObserver(context))
            subject.finishActivityLv.observeEventValue(lifecycleOwner) {
                ctx.finish()
            }
            subject.toastLv.observeEventValue(lifecycleOwner) {
                Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show()
            }
            subject.startActivityLv.observeEventValue(lifecycleOwner) {
                it.handle(ctx)
            }
            subject.alertLV.observeEventValue(lifecycleOwner) {
                it.handle(ctx)
            }
            subject.viewStateLV.observe(lifecycleOwner, Observer {
                if (it != null) {
                    context.mStateStateManager?.handle(it)
                }
            })
            subject.titleLV.observe(lifecycleOwner, Observer {
                if (it != null) {
                    BindingHandler.handleTitle(context.rootView, it as String)
                }

            })
        }
    }

}
