/*
 * Builds the upload pack for an ANR. packContext reads the ANR log at logPath through
 * ApmV2AnrInfoProvider and copies the process, name, message and a capped set of thread stacks
 * into an ApmV2ANR. pack() takes the pack from the base class and adds memory, thread and fd
 * figures to its appInfo. A null or empty logPath, or any exception while reading, yields a null
 * context instead of a failure.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.apis.config.APMInfoConfig
import com.prinevo.infra.apm.internal.data.model.context.ApmV2ANR
import com.prinevo.infra.apm.internal.data.model.info.AnrBackTraceInfo
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider
import com.prinevo.infra.apm.internal.data.packer.info.ApmV2AnrInfoProvider
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil
import com.prinevo.infra.apm.internal.utils.ApmCalcUtilKt.kbToMb
import app.device2.ProcessStats
import request.ApmRequestPack
import app.checker.ApplicationChecker
import utils.ValueUtils
import kotlin.math.min

@SuppressLint("PuPuNaming")
class ApmV2AnrPackProvider(val logPath: String?) : ApmV2BasePackProvider<ApmV2ANR?>() {
    companion object {
        private const val TAG = "ApmV2AnrPackProvider"
    }

    override fun needPackUIInfo(): Boolean {
        return true
    }

    override fun pack(): ApmRequestPack<ApmV2ANR?> {
        val pack = super.pack()
        // appInfo may be null, and then no figures are added. Each PSS value is null when
        // memoryInfo returns null; it then goes through ValueUtils.orZero before kbToMb converts
        // it to megabytes.
        pack.appInfo?.also {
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

    override fun packContext(): ApmV2ANR? {
        // The elvis return lets Kotlin treat logPath as non-null below.
        logPath ?: return null
        if (logPath.isEmpty()) {
            return null
        }
        try {
            val anr = ApmV2ANR()
            val anrInfo = ApmV2AnrInfoProvider.genInfo(logPath)
            // A process id that is missing or not numeric, such as "abc", becomes 0.
            anr.anrProcessId = anrInfo.processId?.toIntOrNull() ?: 0
            anr.anrProcessName = anrInfo.processName
            anr.anrName = anrInfo.name
            anr.anrMsg = anrInfo.shortMsg
            anr.anrInfoRn = APMInfoConfig.getRnInfo()
            // 堆栈数据限制
            val stackTraces = anrInfo.stackTraces
            if (null == stackTraces) {
                anr.anrStackTraces = null
            } else {
                anr.anrStackTraces = ArrayList<List<AnrBackTraceInfo>>().apply {
                    // 最多保留 20 个线程
                    val mainSize = min(20, stackTraces.size)
                    for (index in 0 until mainSize) {
                        var stackList: List<AnrBackTraceInfo> = stackTraces[index]
                        // 单个线程的堆栈, 最多保留 100 帧
                        if (stackList.size > 100) {
                            val limited = ArrayList<AnrBackTraceInfo>()
                            for (frame in 0 until min(100, stackList.size)) {
                                limited.add(stackList[frame])
                            }
                            stackList = limited
                        }
                        add(stackList)
                    }
                }
            }
            return anr
        } catch (e: Exception) {
            // Any failure in parsing or copying is logged with the class tag and becomes a null
            // context.
            ApmInternalUtil.logE("$TAG genAnrInfo error:$e")
            return null
        }
    }
}
