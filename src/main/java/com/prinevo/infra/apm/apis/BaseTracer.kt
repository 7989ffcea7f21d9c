/*
 * Gives each performance tracer a default way to send an offline-package sampling event. The
 * record is built by a supplier, and the wrapper is either submitted for sync or held in APM's
 * standby list while APM is not set up.
 */
package com.prinevo.infra.apm.apis

import com.google.gson.JsonObject
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2SamplingOfflinePackProvider
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil
import sync.ApmSyncDataManager
import sync.ApmSyncDataWrapper

interface BaseTracer {
    fun createDataAndSend(samplingType: String, extra: JsonObject?) {
        val apmSyncDataWrapper = ApmSyncDataWrapper()
        apmSyncDataWrapper.setRecordSupplier {
            APMDepositRecordCreator.createDepositRecord(
                ApmV2SamplingOfflinePackProvider(samplingType, extra).pack(),
                APMEventType.OFFLINE_PACKAGE_EVENT.type
            )
        }
        apmSyncDataWrapper.isSyncEnabled = true
        // The standby path returns early, so submit is not reached before setup.
        if (!APM.isSetup()) {
            val addStandByApmSyncDataWrapper = APM.addStandByApmSyncDataWrapper(apmSyncDataWrapper)
            ApmInternalUtil.log("write 一条 PerformanceEventModel to standbyApmSyncDataWrapper, 共:$addStandByApmSyncDataWrapper")
            return
        }
        ApmSyncDataManager.instance().submit(apmSyncDataWrapper, true)
    }
}
