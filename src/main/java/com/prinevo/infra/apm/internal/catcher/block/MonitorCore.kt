/*
 * Detects long main-thread work by treating successive println calls as alternating start and end
 * marks. A start begins periodic stack sampling, and the matching end stops it. If the interval
 * exceeds blockCollectionThreshold, the samples taken inside it go into an ApmV2BlockInfo that is
 * passed to BlockMonitorManager. start and shutDown only manage the sampler's background thread,
 * and no sampling happens until start has run.
 */
package com.prinevo.infra.apm.internal.catcher.block

import android.os.SystemClock
import android.util.Printer
import app.device2.ProcessNameResolver
import com.prinevo.infra.apm.internal.data.model.ApmV2BlockInfo
import com.prinevo.infra.apm.internal.data.model.info.StackTraceElementInfo

internal class MonitorCore internal constructor(
    private val blockCollectionThreshold: Long
) : Printer {

    private var mStartTime: Long = 0
    private var mPrintingStarted = false

    private val mStackSampler: StackSampler =
        StackSampler(
            object : SamplerFilter {
                override fun concern(className: String): Boolean {
                    // Without a known process name every class is of concern
                    val processName = ProcessNameResolver.getProcessName(null) ?: return true
                    // A sample counts only if at least one frame's class begins with the process
                    // name or the fixed package prefix; getThreadStackEntries drops the other
                    // samples.
                    return className.startsWith(processName)
                            || className.startsWith(CURRENT_PACKAGE)
                }
            }
        )

    companion object {
        private const val CURRENT_PACKAGE: String = "com.prinevo"
    }

    private fun isBlock(now: Long): Boolean {
        // Strictly greater: with a 3000 ms threshold, a start at 1000 and an end at 4000 is not a
        // block, while an end at 4001 is.
        return now - mStartTime > blockCollectionThreshold
    }

    override fun println(x: String) {
        val now = SystemClock.elapsedRealtime()
        if (!mPrintingStarted) {
            mStartTime = now
            mPrintingStarted = true
            // start timer
            mStackSampler.startDump()
        } else {
            mPrintingStarted = false
            if (isBlock(now)) {
                // block, then get stackTrace
                val stackEntries: ArrayList<List<StackTraceElementInfo>> =
                    mStackSampler.getThreadStackEntries(mStartTime, now)
                if (stackEntries.isNotEmpty()) {
                    val info: ApmV2BlockInfo = ApmV2BlockInfo().apply {
                        this.costTime = now - mStartTime
                        this.collectThreshold = blockCollectionThreshold
                        this.threadStacks = stackEntries
                    }
                    BlockMonitorManager.INSTANCE.notifyBlockEvent(info)
                }
            }

            // stop timer
            mStackSampler.stopDump()
        }
    }

    fun shutDown() {
        mStackSampler.shutDown()
    }

    fun start() {
        mStackSampler.start()
    }
}
