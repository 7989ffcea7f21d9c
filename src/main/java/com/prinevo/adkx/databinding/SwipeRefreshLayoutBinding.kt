/*
 * Two-way binding for SwipeRefreshLayout's refreshing flag. A single refresh listener runs the
 * user's OnRefreshListener and then signals the binding, which reads the flag back through
 * getRefreshing.
 */
package com.prinevo.adkx.databinding

import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import androidx.databinding.adapters.ListenerUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prinevo.adkx.R

object SwipeRefreshLayoutBinding {

    @InverseBindingAdapter(attribute = "refreshing")
    @JvmStatic
    fun getRefreshing(view: SwipeRefreshLayout): Boolean {
        return view.isRefreshing
    }

    @BindingAdapter(requireAll = false, value = ["refreshing", "nullValue"])
    @JvmStatic
    fun setRefreshing(view: SwipeRefreshLayout, value: Boolean?, nullValue: Boolean = false) {
        // A null value falls back to nullValue, which data binding passes as false when the
        // attribute is absent.
        val refreshing = value ?: nullValue
        // Skipping an equal value stops a value echoed back by two-way binding from being set
        // again.
        if (view.isRefreshing != refreshing) {
            view.isRefreshing = refreshing
        }
    }


    @BindingAdapter(value = ["refreshingAttrChanged", "onRefreshListener"], requireAll = false)
    @JvmStatic
    fun setSwipeRefreshLayoutListener(
        view: SwipeRefreshLayout,
        inverseBindingListener: InverseBindingListener?,
        refreshListener: SwipeRefreshLayout.OnRefreshListener?
    ) {
        val listener = SwipeRefreshLayout.OnRefreshListener {
            refreshListener?.onRefresh()
            inverseBindingListener?.onChange()
        }
        // trackListener stores the new listener under the view tag and returns the one stored
        // before, if any.
        val newValue = ListenerUtil.trackListener(view, listener, R.id.onRefreshListener)
        if (newValue != null) {
            view.setOnRefreshListener(null)
        }
        view.setOnRefreshListener(listener)
    }
}
