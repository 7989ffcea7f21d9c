/*
 * Builds a launch record and hands it to the sync pipeline. While APM is not set up, the wrapper
 * is parked in APM's standby list; otherwise it goes straight to ApmSyncDataManager. The record is
 * produced lazily by a supplier, which packs a start event and fills some platform fields,
 * including a diagnosis string that joins boot-lock, root and UI launch config markers.
 */
package com.prinevo.infra.apm.internal.utils

import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.apis.config.APMInfoConfig
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2StartEventPackProvider
import app.device2.DeviceInfo2
import security.BootLockChecker

import sync.ApmSyncDataWrapper
import sync.ApmSyncDataManager

internal object EventPostUtil {
    private fun getDiagnosis(): String {
        val locked = BootLockChecker.isLocked()
        // A null lock state gives "blX,", true gives "blY," and false gives "blN,", so the three
        // states stay distinct in the output.
        val bootLock =
                if (locked == null) "blX,"
                else if (locked == true) "blY," else "blN,"
        val root = if (DeviceUtil.isRoot(APM.application)) "rY," else "rN,"

        // For example, unlocked and not rooted gives "blN,rN,<uiLaunchConfig>,"; trim removes only
        // surrounding whitespace, so the trailing comma stays.
        return "$bootLock$root${APMInfoConfig.uiLaunchConfig},".trim()
    }

    fun preSaveLaunchInfoForCrash() {
        ApmSyncDataWrapper().apply {
            setRecordSupplier {
                ApmV2StartEventPackProvider().pack().apply {
                    platform?.diagnosis = getDiagnosis()
                    platform?.cpuModel = DeviceInfo2.getCarrier()
                    platform?.cpuCores = DeviceInfo2.getCpuInfo()
                    platform?.cpuMaxFreq = DeviceInfo2.getBatteryInfo()
                }.let { pack ->
                    APMDepositRecordCreator.createDepositRecord(
                            pack,
                            APMEventType.LAUNCH.type
                    )
                }
            }
            isSyncEnabled = true
        }.apply wrapper@{
            APM.apply {
                // Before setup the wrapper is queued, and the returned value is logged as the
                // running total of queued entries.
                if (!isSetup()) {
                    addStandByApmSyncDataWrapper(this@wrapper).also { count ->
                        ApmInternalUtil.log("write 一条 tartEvent to standbyApmSyncDataWrapper, 共:$count")
                    }
                } else {
                    ApmSyncDataManager.instance().submit(this@wrapper, true)
                }
            }
        }
    }
}
