/*
 * Inflates a layout with an inflater taken from ADKXConfig.application rather than an activity,
 * unattached to any root by default.
 */
package com.prinevo.adkx.ext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.prinevo.adkx.ADKXConfig

fun inflate(@LayoutRes layoutId: Int, root: ViewGroup? = null, attachToRoot: Boolean = false) : View =
    LayoutInflater.from(ADKXConfig.application).inflate(layoutId, root, attachToRoot)
