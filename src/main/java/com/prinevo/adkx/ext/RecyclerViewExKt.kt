/*
 * Provides two RecyclerView helpers. One adds a DividerItemDecoration using a given drawable; the
 * other reports whether a child view's position lies within a LinearLayoutManager's visible range.
 */
package com.prinevo.adkx.ext

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 添加默认线
 * @param drawableRes 是给的drawable
 * @param orientation recyclerView的orientation
 */
fun RecyclerView.addDividerItemDecoration(@DrawableRes drawableRes: Int, orientation: Int = RecyclerView.VERTICAL) {
    val divider = DividerItemDecoration(context, orientation)
    val drawable = ContextCompat.getDrawable(context, drawableRes)
    // If the resource yields no drawable, the decoration keeps its default theme divider.
    drawable?.also {
        divider.setDrawable(it)
    }
    addItemDecoration(divider)
}

/**
 * 判断item是否在屏幕中
 * @param view
 * @return Boolean
 */
fun RecyclerView.isViewOnScreen(view: View): Boolean {
    var isUndisplayed = false
    val manager = layoutManager
    // Any layout manager other than LinearLayoutManager (or its subclasses) makes this return
    // false. isUndisplayed ends true exactly when the view's position is inside the first-to-last
    // visible range.
    if (manager is LinearLayoutManager) {
        val firstVisibleItem = manager.findFirstVisibleItemPosition()
        val lastVisibleItem = manager.findLastVisibleItemPosition()
        val index = manager.getPosition(view)
        isUndisplayed = index in firstVisibleItem..lastVisibleItem
    }
    return isUndisplayed
}
