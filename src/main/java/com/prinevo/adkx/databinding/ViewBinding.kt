/*
 * Binding adapters that toggle scrolling on two specific view types and map a boolean to view
 * visibility. They choose between GONE, which frees the layout space, and INVISIBLE, which keeps
 * it.
 */
package com.prinevo.adkx.databinding

import android.view.View
import androidx.databinding.BindingAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prinevo.adkx.view.widget.LockableNestedScrollView

object ViewBinding {

    @BindingAdapter("scrolling_enable")
    @JvmStatic
    fun setEnable(view: View, enabled: Boolean) {
        // Disabling a SwipeRefreshLayout blocks its pull-to-refresh gesture; views of any other
        // type are left unchanged.
        when (view) {
            is SwipeRefreshLayout -> view.isEnabled = enabled
            is LockableNestedScrollView -> view.setScrollingEnabled(enabled)
        }
    }

    @BindingAdapter("android:visibility_gone")
    @JvmStatic
    fun setVisibilityGone(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @BindingAdapter("android:visibility_inv")
    @JvmStatic
    fun setVisibilityInv(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

}
