/*
 * Keeps one of its CrashReceivers at the head of the default uncaught-exception handler chain.
 * init keeps the application context, starts the handler thread and calls recheck. recheck does
 * nothing while the newest receiver is still the default handler. Otherwise it disables every
 * earlier receiver and installs a fresh one that forwards to whichever handler is current.
 */
package com.prinevo.infra.apm.internal.catcher.krash

import android.annotation.SuppressLint
import android.content.Context
import android.os.HandlerThread
import java.util.LinkedList

@SuppressLint("StaticFieldLeak")
internal object CrashCatcher {

    private const val TAG: String = "CrashCaptureManager"

    private val handlerThread = HandlerThread("$TAG")
    private var mContext: Context? = null
    private val mReceiverList: MutableList<CrashReceiver> = LinkedList()

    private fun start() {
        val last: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
        val next = CrashReceiver()
        next.nextReceiver = last
        mReceiverList.add(next)
        Thread.setDefaultUncaughtExceptionHandler(next)
    }

    fun disableAllReceiver() {
        val size: Int = mReceiverList.size
        for (i in 0 until size) {
            mReceiverList[i].enable = false
        }
    }

    fun getLatestReceiver(): CrashReceiver? =
        if (mReceiverList.isEmpty()) {
            null
        } else {
            mReceiverList[mReceiverList.size - 1]
        }

    fun init(context: Context) {
        mContext = context.applicationContext
        handlerThread.start()
        recheck()
    }

    fun recheck() {
        val current = getLatestReceiver()
        if (current != null) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            if (handler != null && handler === current) {
                return
            }
            // Example: receiver A is installed, then a handler B wrapping A replaces it. recheck
            // disables A and installs C in front of B, so C reports a crash once, and B and A
            // still receive it.
            disableAllReceiver()
        }
        start()
    }
}
