/*
 * Three optimization switches, all off by default, that are handed to HooksInitiator when the
 * feature is configured.
 */
package com.prinevo.infra.apm.apis.config.feature

import android.app.Application
import com.prinevo.infra.apm.apis.config.APMFeatureConfig
import com.prinevo.infra.apm.internal.optimizer.HooksInitiator

class APMMemOPT : APMFeatureConfig() {
    var wvAllocOpt: Boolean = false
    var vmOpt: Boolean = false
    var stackOpt: Boolean = false

    override fun config(application: Application) {
        // Runs even when all flags are false; the argument order differs from the field order.
        HooksInitiator.init(application, stackOpt, wvAllocOpt, vmOpt)
    }
}
