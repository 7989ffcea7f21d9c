// Stand-in for KOOM's Java OOM monitor (native fork dump; not served): it keeps its config and the
// loop's settings; no heap is watched or dumped here, so its uploaders are never called.
package com.kwai.koom.javaoom.monitor

import java.io.File

object OOMMonitor {
    @Volatile
    var looping = false
        private set

    /**
     * The three arguments are ignored and only the looping flag is set, whereas KOOM's own
     * OOMMonitor uses them to clear, order and delay the posting of its threshold-check loop.
     */
    @JvmStatic
    fun startLoop(clearQueue: Boolean, postAtFront: Boolean, delayMillis: Long) {
        looping = true
    }

    @JvmStatic
    fun stopLoop() {
        looping = false
    }
}

interface OOMHprofUploader {
    enum class HprofType { ORIGIN, STRIPPED }

    fun upload(file: File, type: HprofType)
}

interface OOMReportUploader {
    fun upload(file: File, content: String)
}

class OOMMonitorConfig private constructor(
    val heapThreshold: Float,
    val threadThreshold: Int,
    val fdThreshold: Int,
    val maxOverThresholdCount: Int,
    val loopInterval: Long,
    val enableHprofDumpAnalysis: Boolean,
    val hprofUploader: OOMHprofUploader?,
    val reportUploader: OOMReportUploader?,
) {
    class Builder {
        private var heapThreshold = 0.9f
        private var threadThreshold = 450
        private var fdThreshold = 1000
        private var maxOverThresholdCount = 3
        private var loopInterval = 15_000L
        private var enableHprofDumpAnalysis = false
        private var hprofUploader: OOMHprofUploader? = null
        private var reportUploader: OOMReportUploader? = null

        fun setHeapThreshold(v: Float) = apply { heapThreshold = v }
        fun setThreadThreshold(v: Int) = apply { threadThreshold = v }
        fun setFdThreshold(v: Int) = apply { fdThreshold = v }
        fun setMaxOverThresholdCount(v: Int) = apply { maxOverThresholdCount = v }
        fun setLoopInterval(v: Long) = apply { loopInterval = v }
        fun setEnableHprofDumpAnalysis(v: Boolean) = apply { enableHprofDumpAnalysis = v }
        fun setHprofUploader(v: OOMHprofUploader) = apply { hprofUploader = v }
        fun setReportUploader(v: OOMReportUploader) = apply { reportUploader = v }

        fun build() = OOMMonitorConfig(
            heapThreshold, threadThreshold, fdThreshold, maxOverThresholdCount, loopInterval,
            enableHprofDumpAnalysis, hprofUploader, reportUploader
        )
    }
}
