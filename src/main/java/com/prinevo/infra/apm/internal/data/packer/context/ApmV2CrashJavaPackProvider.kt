/*
 * Packs a Java crash report for a given Throwable. throwableInfo is extracted lazily once and
 * shared by both packing steps. pack() copies its process and thread identity into appInfo, along
 * with current memory, thread, fd and hook-install figures. packContext copies its messages,
 * throwable name and stack into an ApmV2CrashJava. Whichever of the two runs first triggers the
 * extraction.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.apis.config.APMInfoConfig
import com.prinevo.infra.apm.internal.data.model.context.ApmV2CrashJava
import com.prinevo.infra.apm.internal.data.model.info.ThrowableInfo
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider
import com.prinevo.infra.apm.internal.data.packer.info.ApmV2ThrowableInfoProvider
import com.prinevo.infra.apm.internal.optimizer.HooksInitiator
import com.prinevo.infra.apm.internal.utils.ApmCalcUtilKt.kbToMb
import app.device2.ProcessStats
import request.ApmRequestPack
import app.checker.ApplicationChecker
import utils.ValueUtils

@SuppressLint("PuPuNaming")
class ApmV2CrashJavaPackProvider(val throwable: Throwable?) :
    ApmV2BasePackProvider<ApmV2CrashJava?>() {
    /**
     * Kotlin's lazy runs getInfo only on first access and caches the result. If throwable is null,
     * packContext returns before touching it, but pack() still calls getInfo with null.
     */
    private val throwableInfo: ThrowableInfo by lazy {
        ApmV2ThrowableInfoProvider.INSTANCE.getInfo(throwable, true, true)
    }

    override fun needPackUIInfo(): Boolean {
        return true
    }

    override fun pack(): ApmRequestPack<ApmV2CrashJava?> {
        val pack = super.pack()
        pack.appInfo?.also {
            it.processId = throwableInfo.processId
            it.processName = throwableInfo.processName
            it.threadId = throwableInfo.threadId
            it.threadName = throwableInfo.threadName
            val mi = ApplicationChecker.memoryInfo(APM.application)
            // 内存信息
            it.runUseMemJava = kbToMb(ValueUtils.orZero(mi?.let { m -> ApplicationChecker.javaPss(m) })).toFloat()
            it.runUseMemNative = kbToMb(ValueUtils.orZero(mi?.let { m -> ApplicationChecker.nativePss(m) })).toFloat()
            it.runUseMemGraph = kbToMb(ValueUtils.orZero(mi?.let { m -> ApplicationChecker.graphicsPss(m) })).toFloat()
            it.runUseMemCode = kbToMb(ValueUtils.orZero(mi?.let { m -> ApplicationChecker.codePss(m) })).toFloat()

            // 线程信息
            it.threads = ProcessStats.getThreadCount()
            it.fds = ProcessStats.getFdCount()

            // 优化 Hook 安装状态
            it.stackOptInstall = HooksInitiator.stackOptInstall
            it.wvAllocOptInstall = HooksInitiator.wvAllocOptInstall
            it.vmOptInstall = HooksInitiator.vmOptInstall
        }
        return pack
    }

    override fun packContext(): ApmV2CrashJava? {
        // A null throwable yields no context.
        throwable ?: return null
        try {
            val crash = ApmV2CrashJava()
            crash.crashInfoLocalizedMsg = throwableInfo.localizedMessage
            crash.crashInfoMsg = throwableInfo.message
            crash.crashInfoThrowableName = throwableInfo.throwableName
            val crashReport = HashMap<String, Any>()
            // The stack is stored under the "crash_stack" key. A null stack list is stored as an
            // empty list, so the key is always present.
            crashReport["crash_stack"] = throwableInfo.stackTraceList ?: emptyList<Any>()
            crash.crashReport = crashReport
            crash.crashInfoRn = APMInfoConfig.getRnInfo()
            return crash
        } catch (e: Exception) {
        }
        // Any exception while building the context is discarded, and the method falls through to
        // null.
        return null
    }
}
