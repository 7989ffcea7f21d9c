/*
 * Times performance events using uptime and passes finished ones to the APM sync pipeline.
 * beginTrace stores the start uptime, the model and an optional timeout coroutine under a key in a
 * shared concurrent map. endTraceAction removes that entry, cancels its timeout, writes the
 * elapsed milliseconds into the model's value and returns a Runnable that reports it through
 * trace. If the timeout fires first, endTraceNothing drops the entry and nothing is reported.
 * trace and saveImageTrace wrap a record builder in an ApmSyncDataWrapper, then either park it as
 * standby while APM is not set up or submit it to ApmSyncDataManager.
 */
package com.prinevo.infra.apm.internal

import android.os.SystemClock

import app.checker.ApplicationChecker
import app.device2.AppInitializer
import sync.ApmSyncDataWrapper
import sync.ApmSyncDataManager

import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.apis.DownloadPerformanceTrace
import com.prinevo.infra.apm.apis.LaunchPerformanceTrace
import com.prinevo.infra.apm.apis.PagePerformanceTrace
import com.prinevo.infra.apm.apis.PatchPerformanceTrace
import com.prinevo.infra.apm.apis.UsedPerformanceTrace
import com.prinevo.infra.apm.apis.WebPerformanceTrace
import com.prinevo.infra.apm.apis.model.ApmImageTrace
import com.prinevo.infra.apm.apis.model.PerformanceEventModel
import com.prinevo.infra.apm.internal.catcher.performance.DownloadPerformanceTraceImpl
import com.prinevo.infra.apm.internal.catcher.performance.LaunchPerformanceTraceImpl
import com.prinevo.infra.apm.internal.catcher.performance.PagePerformanceTraceImpl
import com.prinevo.infra.apm.internal.catcher.performance.PatchPerformanceTraceImpl
import com.prinevo.infra.apm.internal.catcher.performance.UsedPerformanceTraceImpl
import com.prinevo.infra.apm.internal.catcher.performance.WebPerformanceTraceImpl
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2ImageTracePackProvider
import com.prinevo.infra.apm.internal.data.packer.context.PerformanceEventPackProvider
import com.prinevo.infra.apm.internal.utils.APMComplianceTroubles
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil

import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object APMPerformanceTrace {

    private const val TAG = "APMPerformanceTrace"

    /*** 开始 Trace 超时60s，开始 Trace 后超过60s则自动结束监控，由使用方来控制超时时长，-1表示不超时 */
    private const val BEGIN_TRACE_TIMEOUT_MILLIS = 60 * 1000

    /**
     * Shared by beginTrace, endTraceAction and the timeout coroutines. Because remove is atomic,
     * only one of endTrace or the timeout gets an entry, and the other sees null.
     */
    private val mTraceData: ConcurrentHashMap<String, TraceInfo> by lazy { ConcurrentHashMap<String, TraceInfo>() }

    /** 依然需要实现超时机制，但不需要返回值，Exception 也只需要catch，不需要外抛 */
    private val mTimeoutContext: CoroutineContext by lazy {
        // The handler only prints the stack trace, so a failing timeout coroutine is swallowed
        // instead of propagating to the caller.
        Dispatchers.Default + CoroutineExceptionHandler { coroutineContext, throwable ->
            throwable.printStackTrace()
        }
    }

    /**
     * Defers reporting so the caller of endTraceAction can decide when, and on which thread, the
     * model is sent.
     */
    private class TraceAction(val model: PerformanceEventModel, val sendRightNow: Boolean) : Runnable {

        override fun run() {
            trace(model, sendRightNow)
        }
    }

    /**
     * timeoutJob stays null when the trace was begun with a timeout of zero or less.
     */
    private class TraceInfo(val startUptime: Long, val model: PerformanceEventModel, val timeoutJob: Job? = null);

    @JvmStatic
    @JvmOverloads
    fun beginTrace(performanceModel: PerformanceEventModel?, traceKey: String? = null, uptimeMillis: Long? = null, timeoutMillis: Int? = null): String? {
        try {
            if (performanceModel == null) {
                println("$TAG#beginTrace error, traceModel of traceKey($traceKey) is null!")
                return null
            }
            // Without an explicit key, the model generates one; the returned key is what the
            // caller must later pass to endTrace.
            val targetTraceKey = traceKey ?: performanceModel.generateTraceKey()
            val actualUptimeMillis = uptimeMillis ?: SystemClock.uptimeMillis()
            // A null timeout becomes 60000 ms, while -1 or 0 make beginTraceTimeoutJob return
            // null, so the trace never expires.
            val actualTimeoutMillis = timeoutMillis ?: BEGIN_TRACE_TIMEOUT_MILLIS
            if (mTraceData.containsKey(targetTraceKey)) {
                println("$TAG#beginTrace, traceKey($targetTraceKey) is already existed, will be covered!")
            }
            // put returns any entry being overwritten. Its timeout is cancelled because, left
            // running, it would call endTraceNothing on the same key and delete the new trace.
            mTraceData.put(targetTraceKey, TraceInfo(actualUptimeMillis, performanceModel, beginTraceTimeoutJob(targetTraceKey, actualTimeoutMillis)))?.timeoutJob?.cancel()
            return targetTraceKey
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    private fun beginTraceTimeoutJob(traceKey: String, timeoutMillis: Int): Job? {
        // Only a positive timeout starts a coroutine, which after the delay discards the trace
        // without reporting it.
        if (timeoutMillis > 0) {
            return GlobalScope.launch(mTimeoutContext) {
                delay(timeoutMillis.toLong())
                endTraceNothing(traceKey)
            }
        }
        return null
    }

    @JvmStatic
    fun createPageTrace(pageKey: String?): PagePerformanceTrace {
        return PagePerformanceTraceImpl(pageKey)
    }

    @JvmStatic
    @JvmOverloads
    fun endTrace(traceKey: String?, uptimeMillis: Long? = null, sendRightNow: Boolean? = null) {
        // Ends the trace and reports it synchronously on the calling thread; if the key is
        // unknown, nothing happens.
        endTraceAction(traceKey, uptimeMillis, sendRightNow)?.run()
    }

    @JvmStatic
    @JvmOverloads
    fun endTraceAction(traceKey: String?, uptimeMillis: Long? = null, sendRightNow: Boolean? = null): Runnable? {
        try {
            val key = traceKey ?: ""
            // Returns null when the key was never begun, was already ended or was removed by its
            // timeout.
            val targetTraceInfo = mTraceData.remove(key) ?: return null
            val timeoutJob: Job? = targetTraceInfo.timeoutJob
            // Cancelling stops a pending timeout from firing later against a key that may by then
            // belong to a new trace.
            if (timeoutJob != null && timeoutJob.isActive) {
                timeoutJob.cancel()
            }
            val actualUptimeMillis = uptimeMillis ?: SystemClock.uptimeMillis()
            // For example, a start uptime of 1000 and an end of 1350 give a value of 350 ms,
            // narrowed to Int.
            targetTraceInfo.model.value = (actualUptimeMillis - targetTraceInfo.startUptime).toInt()
            // A null sendRightNow is treated as false.
            return TraceAction(targetTraceInfo.model, sendRightNow ?: false)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun endTraceNothing(traceKey: String?) {
        val key = traceKey ?: ""
        mTraceData.remove(key)
    }

    @JvmStatic
    fun getDownloadTrace(): DownloadPerformanceTrace = DownloadPerformanceTraceImpl

    @JvmStatic
    fun getLaunchTrace(): LaunchPerformanceTrace = LaunchPerformanceTraceImpl

    @JvmStatic
    fun getPatchTrace(): PatchPerformanceTrace = PatchPerformanceTraceImpl

    @JvmStatic
    fun getWebLoadTrace(): WebPerformanceTrace = WebPerformanceTraceImpl

    @JvmStatic
    fun getUsedTrace(): UsedPerformanceTrace = UsedPerformanceTraceImpl

    @JvmStatic
    @JvmOverloads
    fun trace(traceModel: PerformanceEventModel?, sendRightNow: Boolean? = false) {
        try {
            // Nothing is recorded unless the compliance check accepts, and a null model is
            // silently ignored.
            if (!APMComplianceTroubles.INSTANCE.isAccept() || traceModel == null) {
                return
            }
            if (ApplicationChecker.isAppDebug(AppInitializer.getAppContext())) {
                println("$TAG#trace, traceModel:$traceModel")
            }
            val data = ApmSyncDataWrapper()
            // The record is packed inside the supplier rather than here, so packing is left to
            // whoever invokes it on the wrapper.
            data.setRecordSupplier {
                APMDepositRecordCreator.createDepositRecord(PerformanceEventPackProvider(traceModel).pack(), APMEventType.PERFORMANCE.type)
            }
            // Only an explicit true enables sync; both null and false disable it.
            data.isSyncEnabled = sendRightNow == true
            // Before APM is set up, the wrapper is held in a standby list, and the returned count
            // is logged.
            if (!APM.isSetup()) {
                val count = APM.addStandByApmSyncDataWrapper(data)
                ApmInternalUtil.log("write 一条 PerformanceEventModel to standbyApmSyncDataWrapper, 共:$count")
            } else {
                ApmSyncDataManager.instance().submit(data, true)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Follows trace's path with the image-trace packer and event type, but leaves the sync flag
     * untouched and catches no exceptions.
     */
    fun saveImageTrace(imageTrace: ApmImageTrace) {
        if (APMComplianceTroubles.INSTANCE.isAccept()) {
            val data = ApmSyncDataWrapper()
            data.setRecordSupplier {
                APMDepositRecordCreator.createDepositRecord(ApmV2ImageTracePackProvider(imageTrace).pack(), APMEventType.IMAGE_TRACE.type)
            }
            if (!APM.isSetup()) {
                val count = APM.addStandByApmSyncDataWrapper(data)
                ApmInternalUtil.log("write 一条 ImageTrace to standbyApmSyncDataWrapper, 共:$count")
            } else {
                ApmSyncDataManager.instance().submit(data, true)
            }
        }
    }
}
