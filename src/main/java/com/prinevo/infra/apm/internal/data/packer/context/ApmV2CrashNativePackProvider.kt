/*
 * Packs a native crash read from the log at logPath. A lazily built NativeCrashInfo from
 * ApmV2NativeCrashInfoProvider feeds both steps. pack() adds process and thread identity plus
 * memory, thread and fd figures to appInfo. packContext maps the signal and abort message into an
 * ApmV2CrashNative together with the native and Java stacks.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.apis.config.APMInfoConfig
import com.prinevo.infra.apm.internal.data.model.context.ApmV2CrashNative
import com.prinevo.infra.apm.internal.data.model.info.NativeCrashInfo
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider
import com.prinevo.infra.apm.internal.data.packer.info.ApmV2NativeCrashInfoProvider
import com.prinevo.infra.apm.internal.utils.ApmCalcUtilKt.kbToMb
import app.device2.ProcessStats
import request.ApmRequestPack
import app.checker.ApplicationChecker
import utils.ValueUtils

@SuppressLint("PuPuNaming")
class ApmV2CrashNativePackProvider(val logPath: String?) :
    ApmV2BasePackProvider<ApmV2CrashNative?>() {
    /**
     * Parsed once on first access. A null logPath is passed on as an empty string; pack() can
     * still reach this even though packContext returns early for null.
     */
    private val nativeCrashInfo: NativeCrashInfo by lazy {
        ApmV2NativeCrashInfoProvider.getInfo(logPath ?: "")
    }

    override fun needPackUIInfo(): Boolean {
        return true
    }

    override fun pack(): ApmRequestPack<ApmV2CrashNative?> {
        val pack = super.pack()
        pack.appInfo?.also {
            it.processId = nativeCrashInfo.processId
            it.processName = nativeCrashInfo.processName
            it.threadId = nativeCrashInfo.threadId
            it.threadName = nativeCrashInfo.threadName
            val mi = ApplicationChecker.memoryInfo(APM.application)
            // 内存信息
            it.runUseMemJava = kbToMb(ValueUtils.orZero(mi?.let { m -> ApplicationChecker.javaPss(m) })).toFloat()
            it.runUseMemNative = kbToMb(ValueUtils.orZero(mi?.let { m -> ApplicationChecker.nativePss(m) })).toFloat()
            it.runUseMemGraph = kbToMb(ValueUtils.orZero(mi?.let { m -> ApplicationChecker.graphicsPss(m) })).toFloat()
            it.runUseMemCode = kbToMb(ValueUtils.orZero(mi?.let { m -> ApplicationChecker.codePss(m) })).toFloat()
            // 线程信息
            it.threads = ProcessStats.getThreadCount()
            it.fds = ProcessStats.getFdCount()
        }
        return pack
    }

    override fun packContext(): ApmV2CrashNative? {
        logPath ?: return null
        try {
            val avcn = ApmV2CrashNative()
            // The signal goes into the throwable-name field and the abort message into the message
            // field.
            avcn.crashInfoThrowableName = nativeCrashInfo.signal
            avcn.crashInfoMsg = nativeCrashInfo.abortMsg
            val crashReport = HashMap<String, Any>()
            // Both stack keys are always present, because a missing native or Java stack becomes
            // an empty list.
            crashReport["crash_stack"] =
                nativeCrashInfo.backTrace ?: emptyList<Any>()
            crashReport["crash_stack_native_java"] =
                nativeCrashInfo.javaStackTrace ?: emptyList<Any>()
            avcn.crashReport = crashReport
            avcn.crashInfoRn = APMInfoConfig.getRnInfo()
            return avcn
        } catch (e: Exception) {
        }
        // Exceptions are swallowed and give a null context.
        return null
    }
}
