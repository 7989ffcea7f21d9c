/*
 * Configures xCrash ANR handling and saves an ANR record to DepositRecordStore for each new ANR
 * log. initialize must run first, because it sets the file that keeps the last handled log path.
 * The full callback compares each new path with that file to skip logs already handled. It also
 * adds the system's not-responding messages to the log before packing it. Both callbacks set
 * anrOccur, and ActivityLifecycleCatcher reads it to skip its background flush.
 */
package com.prinevo.infra.apm.internal.catcher.anr

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2AnrPackProvider
import com.prinevo.infra.apm.internal.utils.APMComplianceTroubles
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil

import app.apm.record.DepositRecordStore

import java.io.File

import com.blankj.utilcode.util.RomUtils

import xcrash.ICrashCallback
import xcrash.TombstoneManager
import xcrash.XCrash

object AnrCatcher {

    /**
     * Volatile so a write from a callback thread is seen by readers on other threads; nothing here
     * resets it to false.
     */
    @Volatile
    var anrOccur = false

    private val callback: ICrashCallback by lazy {
        ICrashCallback { logPath, emergency ->
            if (!APMComplianceTroubles.INSTANCE.isAccept) {
                return@ICrashCallback
            }

            try {
                anrOccur = true
                // If the file holds path P and the callback fires again with P, it returns before
                // saving, so one log yields one record.
                val lastAnrLogPath = if (file.exists()) file.readText() else ""
                if (lastAnrLogPath.isNotEmpty() && lastAnrLogPath == logPath) {
                    return@ICrashCallback
                }
                // A null or empty path is not stored, so the last stored path stays in place.
                logPath?.takeIf { it.isNotEmpty() }?.let { file.writeText(it) }

                // 补充信息
                ApmInternalUtil.log("AnrCatcher onAnr begin, logPath=$logPath")
                var processErrorStateInfo: ActivityManager.ProcessErrorStateInfo? = null
                @Suppress("DEPRECATION")
                val activityManager =
                    APM.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                @Suppress("DEPRECATION")
                val appProcesses = activityManager.processesInErrorState
                if (appProcesses != null) {
                    // Picks the first error-state entry for this process whose condition is
                    // NOT_RESPONDING; its short and long messages are then added to the log as
                    // sections.
                    for (appProcess in appProcesses) {
                        if (appProcess != null && appProcess.pid == Process.myPid() && appProcess.condition ==
                            ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                        ) {
                            processErrorStateInfo = appProcess
                            break
                        }
                    }
                }
                if (processErrorStateInfo != null) {
                    TombstoneManager.appendSection(logPath, "shortMsg", processErrorStateInfo.shortMsg)
                    TombstoneManager.appendSection(logPath, "longMsg", processErrorStateInfo.longMsg)
                }

                // 封装并上报
                val packProvider = ApmV2AnrPackProvider(logPath)
                // The pack of the log is saved as an ANR-type deposit record.
                DepositRecordStore.save(
                    APMDepositRecordCreator.createDepositRecord(
                        packProvider.pack(),
                        APMEventType.ANR.type
                    )
                )
            } catch (e: Exception) {
                // Any exception is logged and not rethrown, including the one raised when file is
                // read before initialize has set it.
                ApmInternalUtil.logE("AnrCatcher onAnr error, logPath=$logPath e=$e")
            } finally {
                ApmInternalUtil.logW("AnrCatcher onAnr end, logPath=$logPath")
            }
        }
    }

    @JvmStatic
    fun initialize(application: Application, config: XCrash.InitParameters?): XCrash.InitParameters {
        // A null config returns default parameters with none of the ANR settings below.
        if (config == null) {
            return XCrash.InitParameters()
        }

        // 记录上次处理过的 ANR 日志路径
        file = File(application.filesDir, "lastAnrPath.txt")
        // builder is the same config object with ANR handling enabled, so the settings below are
        // applied to the caller's parameters.
        val builder: XCrash.InitParameters = config.enableAnrCrashHandler()

        builder.setAnrRethrow(true)

        builder.setAnrLogCountMax(10)

        // 快速回调，更快的收到 ANR 回调
        builder.setAnrFastCallback { condition, message ->
            anrOccur = true
            ApmInternalUtil.log("AnrCatcher fast cb:$condition$message")
        }

        builder.setAnrCallback(callback)

        // OPPO、VIVO、荣耀设置为 false
        if (RomUtils.isOppo() || RomUtils.isVivo() || Build.BRAND.equals("honor", true)) {
            // xcrash 检查 ANR 之前是否检查 Process State
            builder.setAnrCheckProcessState(false) // setAnrCheckProcessState 设置为 false,
            ApmInternalUtil.log("AnrCatcher setAnrCheckProcessState false.")
        } else {
            ApmInternalUtil.log("AnrCatcher setAnrCheckProcessState true.")
        }

        return builder
    }

    /**
     * Set only by initialize with a non-null config.
     */
    private lateinit var file: File
}
