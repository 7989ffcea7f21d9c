/*
 * Binding adapter that jumps a NestedScrollView to the top when scroll_top is true; false leaves
 * the position unchanged.
 */
package com.prinevo.adkx.databinding

import androidx.core.widget.NestedScrollView
import androidx.databinding.BindingAdapter

object NestedScrollViewBinding {

    @BindingAdapter(requireAll = true, value = ["scroll_top"])
    @JvmStatic
    fun setScrollTop(view: NestedScrollView, scrollTop: Boolean) {
        if (scrollTop) {
            view.scrollTo(0, 0)
        }
    }
}
