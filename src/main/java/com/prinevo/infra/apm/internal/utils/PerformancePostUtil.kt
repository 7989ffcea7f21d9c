/*
 * Turns a network trace into a deposit record tagged NET_TRACE and routes it the same way launch
 * records are routed: into APM's standby list while APM is not set up, otherwise directly to
 * ApmSyncDataManager. Packing happens inside a supplier, so ApmV2NetTracePackProvider runs only
 * when the wrapper invokes it, not at the moment the trace is saved. The two entry points share
 * this whole path and differ only in the flag set on the wrapper.
 */
package com.prinevo.infra.apm.internal.utils

import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.model.context.ApmV2NetTrace
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2NetTracePackProvider
import sync.ApmSyncDataWrapper
import sync.ApmSyncDataManager

/**
 * Both methods drop the trace entirely when APMComplianceTroubles.INSTANCE.isAccept() is false.
 */
internal object PerformancePostUtil {

    /**
     * Saves the trace with isSyncEnabled = false; saveNetTraceAndSend differs only in marking it
     * immediate.
     */
    internal fun saveNetTrace(netTrace: ApmV2NetTrace) {
        if (APMComplianceTroubles.INSTANCE.isAccept()) {
            ApmSyncDataWrapper().apply {
                // The supplier captures netTrace and builds a new pack from it each time it is
                // invoked.
                setRecordSupplier {
                    APMDepositRecordCreator.createDepositRecord(
                        ApmV2NetTracePackProvider(netTrace).pack(),
                        APMEventType.NET_TRACE.type
                    )
                }
                isSyncEnabled = false
            }.apply wrapper@{
                APM.apply {
                    // Before setup the wrapper waits in the standby list, and the value returned
                    // by addStandByApmSyncDataWrapper is logged as the running total.
                    if (!isSetup()) {
                        addStandByApmSyncDataWrapper(this@wrapper).also { count ->
                            ApmInternalUtil.log("write 一条 net-trace to standbyApmSyncDataWrapper: ${netTrace.requestUrl} 共：$count")
                        }
                    } else {
                        ApmInternalUtil.log("write 一条 net-trace to db: ${netTrace.requestUrl}")
                        // The second submit argument is true in both methods, so the only
                        // difference ApmSyncDataManager sees between them is isSyncEnabled on the
                        // wrapper.
                        ApmSyncDataManager.instance().submit(this@wrapper, true)
                    }
                }
            }
        }
    }

    /**
     * Runs the same path as saveNetTrace but sets isSyncEnabled to true; the logging, standby
     * handling and submit call are identical.
     */
    fun saveNetTraceAndSend(netTrace: ApmV2NetTrace) {
        if (APMComplianceTroubles.INSTANCE.isAccept()) {
            ApmSyncDataWrapper().apply {
                setRecordSupplier {
                    APMDepositRecordCreator.createDepositRecord(
                        ApmV2NetTracePackProvider(netTrace).pack(),
                        APMEventType.NET_TRACE.type
                    )
                }
                isSyncEnabled = true
            }.apply wrapper@{
                APM.apply {
                    if (!isSetup()) {
                        addStandByApmSyncDataWrapper(this@wrapper).also { count ->
                            ApmInternalUtil.log("write 一条 net-trace to standbyApmSyncDataWrapper: ${netTrace.requestUrl} 共：$count")
                        }
                    } else {
                        ApmInternalUtil.log("write 一条 net-trace to db: ${netTrace.requestUrl}")
                        ApmSyncDataManager.instance().submit(this@wrapper, true)
                    }
                }
            }
        }
    }
}
