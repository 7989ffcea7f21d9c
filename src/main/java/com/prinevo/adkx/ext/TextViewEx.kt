/*
 * Resolves a color resource through the view's context and sets it as the text color.
 */
package com.prinevo.adkx.ext

import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * 设置color
 */
fun TextView.setColorRes(colorRes: Int){
    setTextColor(ContextCompat.getColor(context,colorRes))
}
