/*
 * Shows a long toast from a Service by posting to the main looper, so the caller may be on any
 * thread; the toast uses the application context.
 */
package com.prinevo.adkx.ext

import android.app.Service
import android.os.Handler
import android.os.Looper
import android.widget.Toast

fun Service.serviceToast(msg: String) {
    Handler(Looper.getMainLooper()).post {
        Toast.makeText(
            applicationContext,
            msg,
            Toast.LENGTH_LONG
        ).show()
    }
}
