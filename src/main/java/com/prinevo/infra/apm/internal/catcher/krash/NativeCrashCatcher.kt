/*
 * Completes xCrash native-crash settings. It turns on native rethrow, caps the all-threads dump at
 * 10 threads, whitelists thread names by the listed patterns and keeps one native log. It also
 * installs a callback that packs the log at logPath into a NATIVE_CRASH deposit record and sends
 * it.
 */
package com.prinevo.infra.apm.internal.catcher.krash

import app.apm.record.DepositRecordStore
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2CrashNativePackProvider
import com.prinevo.infra.apm.internal.utils.APMComplianceTroubles
import xcrash.XCrash

internal object NativeCrashCatcher {

    fun initialize(initParameters: XCrash.InitParameters?): XCrash.InitParameters {
        // A null input yields fresh default parameters, with none of the settings or the callback
        // below.
        if (initParameters == null) {
            return XCrash.InitParameters()
        }
        return initParameters
            .setNativeRethrow(true)
            .setNativeDumpAllThreadsCountMax(10)
            .setNativeDumpAllThreadsWhiteList(
                arrayOf(
                    "^xcrash\\.sample$",
                    "^Signal Catcher$",
                    "^Jit thread pool$",
                    ".*(R|r)ender.*",
                    ".*Chrome.*"
                )
            )
            .setNativeLogCountMax(1)
            .setNativeCallback { logPath: String, _: String? ->
                if (APMComplianceTroubles.INSTANCE.isAccept()) {
                    // Sends the record only when APMComplianceTroubles.INSTANCE.isAccept() is true.
                    // Otherwise the callback does nothing.
                    APMDepositRecordCreator
                        .createDepositRecord(
                            ApmV2CrashNativePackProvider(logPath).pack(), APMEventType.NATIVE_CRASH.type)
                        .run(DepositRecordStore::send)
                }
            }
    }
}
