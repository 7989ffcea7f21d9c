/*
 * Shorthands for view visibility: GONE removes the view from layout, while INVISIBLE hides it but
 * keeps its space.
 */
package com.prinevo.adkx.ext

import android.view.View

/**
 * gone
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * invisible
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * showOrGone
 */
fun View.showOrGone(boolean: Boolean){
    visibility = if (boolean) View.VISIBLE else View.GONE
}

/**
 *showOrInvisible
 */
fun View.showOrInvisible(boolean: Boolean){
    visibility = if (boolean) View.VISIBLE else View.INVISIBLE
}

/**
 * visible
 */
fun View.visible() {
    visibility = View.VISIBLE
}
