/*
 * Settings for out-of-memory monitoring through KoomManager: loop interval, heap, thread and fd
 * thresholds, and file retention.
 */
package com.prinevo.infra.apm.apis.config.feature

import android.app.Application
import device.DeviceSupport
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.apis.config.APMFeatureConfig
import com.prinevo.infra.apm.internal.catcher.mem.koom.KoomManager

class APMOOM : APMFeatureConfig() {
    var loopInterval: Float = 0f
    var debugLoopUp: Boolean = false
    var heapThreshold: Float = 0f
    var overThresholdCount: Int = 0
    var threadThreshold: Int = 0
    var fdThreshold: Int = 0
    var retainFile: Boolean = false

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun config(application: Application) {
        // The common setup always runs, passing the debug flag and 34 in debug builds, or 31
        // otherwise.
        if (APM.mainConfig.isDebug) {
            KoomManager.commonInitialize(application, true, 34)
        } else {
            KoomManager.commonInitialize(application, false, 31)
        }
        if (DeviceSupport.isSupported(application)) {
            // Runs only on supported devices; release always starts the loop, debug only with
            // debugLoopUp set. For example, isDebug true with debugLoopUp false skips it.
            if ( (debugLoopUp && APM.mainConfig.isDebug) || (!APM.mainConfig.isDebug)) {
                // The thresholds default to zero, so set them before config.
                KoomManager.initialize(application, this)
                KoomManager.startLoop()
            }
        }
    }
}
