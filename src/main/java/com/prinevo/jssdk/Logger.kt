package com.prinevo.jssdk

import android.util.Log

internal object Logger {
    /**
     * JSSDK log
     * @param text logger content
     */
    fun log(text: String) {
        // Always logs at info level.
        Log.i(Jssdk.LOGGER_TAG, text)
    }
}
