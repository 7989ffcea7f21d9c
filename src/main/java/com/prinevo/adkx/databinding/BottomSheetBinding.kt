/*
 * Two-way data binding for the BottomSheetBehavior state of a view. A behavior callback fires the
 * inverse binding listener on each state change, and the binding then reads the current state back
 * through the getter.
 */
package com.prinevo.adkx.databinding

import android.view.View
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.google.android.material.bottomsheet.BottomSheetBehavior

object BottomSheetBinding {

    @InverseBindingAdapter(attribute = "bottomSheetState", event = "android:bottomSheetStateAttrChanged")
    @JvmStatic
    fun getBottomSheetState(view: View): Int {
        // BottomSheetBehavior.from throws when the view's layout params do not carry a
        // BottomSheetBehavior.
        return BottomSheetBehavior.from(view).state
    }

    @BindingAdapter(value = ["android:bottomSheetStateAttrChanged"], requireAll = false)
    @JvmStatic
    fun setBottomSheetStateListener(view: View, inverseBindingListener: InverseBindingListener) {
        val bottomSheetBehavior = BottomSheetBehavior.from(view)
        val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                inverseBindingListener.onChange()
            }

            // Slide progress is ignored; only state changes reach the binding.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
    }

}
