/*
 * Finishes the context when it is an Activity, calling Activity's own finish.
 */
package com.prinevo.adkx.ext

import android.app.Activity
import android.content.Context

fun Context.finish() {
    if (this is Activity) {
        finish()
    }
}
