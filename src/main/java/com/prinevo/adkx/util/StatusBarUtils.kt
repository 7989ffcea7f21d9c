package com.prinevo.adkx.util

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

/**
 * The status bar: its height, a transparent bar the content draws under, and dark icons on it.
 */
object StatusBarUtils {

    val statusBarHeight: Int
        get() {
            val res = Resources.getSystem()
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) res.getDimensionPixelSize(id) else 0
        }

    /**
     * Makes the status bar transparent with the content under it; [needOffsetView], if given, is
     * moved down by the bar's height.
     */
    @Suppress("DEPRECATION")
    fun setTranslucentForImageViewInFragment(activity: Activity, needOffsetView: View?) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        needOffsetView?.let {
            val lp = it.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            lp.topMargin += statusBarHeight
            it.layoutParams = lp
        }
    }

    @Suppress("DEPRECATION")
    fun statusBarLightMode(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
