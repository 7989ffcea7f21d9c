/*
 * Runs the block monitor only while the observed lifecycle is started: it stops on ON_STOP and
 * starts on ON_START.
 */
package com.prinevo.infra.apm.internal.catcher.activity

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.prinevo.infra.apm.internal.catcher.block.BlockMonitorManager

class AppLifecycleObserver(val context: Context) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        BlockMonitorManager.INSTANCE.stop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        // Starts only when the monitor is not already running.
        if (!BlockMonitorManager.INSTANCE.isRunning()) {
            BlockMonitorManager.INSTANCE.start(context)
        }
    }
}
