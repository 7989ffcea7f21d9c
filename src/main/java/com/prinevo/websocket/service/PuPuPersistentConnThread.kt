package com.prinevo.websocket.service

import android.os.Handler
import android.os.Looper
import com.prinevo.websocket.api.PuPuPersistentConnectorAgent

/**
 * Holds the long connection without a service: the open runs next on the main thread, after the
 * caller has recorded the start, and its result is reported as the service reports it.
 */
object PuPuPersistentConnThread {
    private val handler = Handler(Looper.getMainLooper())

    fun start(serviceNumber: Int): Boolean {
        return handler.post {
            CompatPersistentConnService.notifyStartResult(serviceNumber, PuPuPersistentConnectorAgent.safeStart(serviceNumber))
        }
    }

    fun stop(serviceNumber: Int) {
        PuPuPersistentConnectorAgent.safeStop()
        CompatPersistentConnService.notifyDestroy(serviceNumber)
    }
}
