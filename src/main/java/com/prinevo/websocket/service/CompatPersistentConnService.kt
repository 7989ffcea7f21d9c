/*
 * Starts and stops a persistent connection, either as an Android service or in a thread, and
 * tracks only the latest attempt in one shared CompatConnServiceContext. Each start takes a fresh
 * number from an atomic counter. The running side later reports back through notifyStartResult,
 * notifyFailToMax and notifyDestroy with that number. Reports whose number differs from the latest
 * attempt are only sent to ApmReporter. The isReadyToStart, isRunning, isFailedToStart and
 * isStopInvoked checks derive their answers from that attempt's resultOfStart, serviceStatus and
 * stopInvoked.
 */
package com.prinevo.websocket.service

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import app.websocket.ActivityLifecycleTracker
import app.websocket.ApmReporter
import java.util.concurrent.atomic.AtomicInteger

object CompatPersistentConnService {

    /**
     * InService开始连接, 仅在前台时启动PuPuPersistentConnService.
     * 返回true为已启动服务, false为不在前台.
     */
    private fun startConnectInService(context: Context, task: CompatConnServiceContext): Boolean {
        // The number is taken even when the process is not in the foreground, so a skipped start
        // still uses one up; for example, after numbers 1 and 2 this call gets 3 whether or not
        // the service launches.
        task.serviceNumber = serviceNumberCreator.incrementAndGet()
        val processInfo = ActivityManager.RunningAppProcessInfo()
        // getMyMemoryState fills processInfo with this process's current importance. Only
        // IMPORTANCE_FOREGROUND allows startService, since background service starts can throw on
        // recent Android releases.
        ActivityManager.getMyMemoryState(processInfo)
        val importance = processInfo.importance
        if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            val startIntent = Intent(context, PuPuPersistentConnService::class.java)
            // The notify methods act only when given this same number, so it is handed to the
            // service with the Intent.
            startIntent.putExtra(PuPuPersistentConnService.keyServiceNumber, task.serviceNumber)
            context.startService(startIntent)
            return true
        }
        return false
    }

    /**
     * InThread开始连接.
     * 返回PuPuPersistentConnThread的启动结果.
     */
    private fun startConnectInThread(task: CompatConnServiceContext): Boolean {
        task.serviceNumber = serviceNumberCreator.incrementAndGet()
        // The result is whatever PuPuPersistentConnThread.start returns; exceptions are turned
        // into false by startWithCatch.
        return PuPuPersistentConnThread.start(task.serviceNumber)
    }

    /**
     * Holds the elapsedRealtime of the last successful launch, or -1 before any start and after a
     * stop. connectSuccessTime maps -1 to 0; for example, -1 gives 0 and 52000 gives 52000.
     */
    private var lastConnectSuccessTime: Long = -1
    val connectSuccessTime: Long
        get() {
            return if (lastConnectSuccessTime > 0) lastConnectSuccessTime else 0
        }
    /**
     * Only ever incremented, so every attempt gets a distinct, increasing number starting at 1,
     * including failed and null-context attempts.
     */
    private var serviceNumberCreator = AtomicInteger(0)

    @Volatile
    private var lastRunningContext: CompatConnServiceContext? = null

    /**
     * Turns an exception into a false result instead of letting it propagate, and reports it with
     * the tag, or with "?" when the tag is empty.
     */
    private fun startWithCatch(tag: String, operation: () -> Boolean): Boolean {
        try {
            return operation()
        } catch (e: Exception) {
            e.printStackTrace()
            if (!TextUtils.isEmpty(tag)) {
                ApmReporter.reportStartService(e, tag)
            } else {
                ApmReporter.reportStartService(e, "?")
            }
            return false
        }
    }

    fun startConnectWithLifecycle(context: Context?) {
        if (null == context) {
            // Without a context nothing can be launched, so a failed attempt is recorded instead.
            // It still takes a number, and afterwards isReadyToStart and isFailedToStart both
            // return true.
            val noContextBackgroundTask = CompatConnServiceContext().apply {
                isStartedByService = ActivityLifecycleTracker.shouldRunService()
                resultOfStart = CompatConnServiceContext.STATUS_START_FAILED
                serviceNumber = serviceNumberCreator.incrementAndGet()
            }
            lastRunningContext = noContextBackgroundTask
        } else {
            startConnect(context, ActivityLifecycleTracker.shouldRunService())
        }
    }

    fun startConnect(context: Context, byService: Boolean) {
        if (byService) {
            val task = CompatConnServiceContext()
            task.isStartedByService = true
            // The task is marked as starting before the launch, so isRunning reads true during the
            // start call.
            task.resultOfStart = CompatConnServiceContext.STATUS_START_ING
            // The task is published before launching, so a notifyStartResult that arrives while
            // the launch runs finds a task with the matching number.
            lastRunningContext = task
            lastRunningContext?.run {
                val isStarted = startWithCatch("startConnectByService") {
                    startConnectInService(context, this)
                }
                if (isStarted) {
                    // The time is recorded as soon as the launch call returns true, before any
                    // confirmation through notifyStartResult.
                    lastConnectSuccessTime = SystemClock.elapsedRealtime()
                }
                // Even on success the state stays STATUS_START_ING; only notifyStartResult moves
                // it to success or failure.
                resultOfStart =  if (isStarted) CompatConnServiceContext.STATUS_START_ING
                else CompatConnServiceContext.STATUS_START_FAILED
            }
        } else {
            val task = CompatConnServiceContext()
            task.isStartedByService = false
            task.resultOfStart = CompatConnServiceContext.STATUS_START_ING
            lastRunningContext = task
            lastRunningContext?.run {
                val isStarted = startWithCatch("startConnectInThread") {
                    startConnectInThread(this)
                }
                if (isStarted) {
                    lastConnectSuccessTime = SystemClock.elapsedRealtime()
                }
                // Same result handling as the service path; for example, a false from the thread
                // start leaves STATUS_START_FAILED, which makes isReadyToStart true.
                resultOfStart = if (isStarted) CompatConnServiceContext.STATUS_START_ING
                else CompatConnServiceContext.STATUS_START_FAILED
            }
        }
    }

    fun stopConnectWithLifecycle(context: Context?) {
        // With a null context the whole stop is skipped, so stopInvoked is not set.
        if (null != context) {
            stopConnect(context)
        }
    }

    fun stopConnect(context: Context) {
        stopConnect(context, lastRunningContext)
    }

    private fun stopConnect(context: Context, task: CompatConnServiceContext?) {
        task?.run {
            // This is set before the status check, so isStopInvoked becomes true even when nothing
            // is actually stopped.
            stopInvoked = true
            // Only a start already confirmed as STATUS_START_SUCCESS passes this check. A stop
            // made while still at STATUS_START_ING, for example, only marks stopInvoked and calls
            // neither stopService nor the thread stop.
            if (resultOfStart != CompatConnServiceContext.STATUS_UN_START
                && resultOfStart != CompatConnServiceContext.STATUS_START_FAILED
                && resultOfStart != CompatConnServiceContext.STATUS_START_ING
            ) {
                if (isStartedByService) {
                    stopConnectInService(context)
                } else {
                    stopConnectInThread(task)
                }
                // Reset so that connectSuccessTime reads 0 after a stop.
                lastConnectSuccessTime = -1
            }
        } ?: run {
            // No attempt has been recorded yet, so the stop is only reported.
            ApmReporter.reportStopContextNotFound()
        }
    }

    /**
     * InService结束连接.
     * 停止异常, 需要catch住, 并reportStopService.
     */
    private fun stopConnectInService(context: Context) {
        try {
            context.stopService(Intent(context, PuPuPersistentConnService::class.java))
        } catch (e: Exception) {
            ApmReporter.reportStopService(e)
        }
    }

    /**
     * InThread结束连接.
     */
    private fun stopConnectInThread(task: CompatConnServiceContext) {
        PuPuPersistentConnThread.stop(task.serviceNumber)
    }

    /**
     * 只能保证同一次启停能够正确识别, 多次重启类似
     * [StartResult1] [StartResult2] [Destroy2] [Destroy1]
     * [StartResult1] [FailToMax2]   [Destroy2] [Destroy1]
     * ... ...
     */
    fun notifyFailToMax(serviceNumber: Int?) {
        // Each notify method first rejects a null number, then acts only when the latest attempt
        // carries the same number. For example, if the latest number is 4, a call with 3 is
        // reported as a mismatch and changes nothing.
        if (null == serviceNumber) {
            ApmReporter.reportServiceNumberNotFound("FailToMax")
            return
        }

        val runningTask = lastRunningContext
        if (null == runningTask) {
            ApmReporter.reportServiceContextNotFound("FailToMax")
        }
        if (null != runningTask) {
            if (runningTask.serviceNumber == serviceNumber) {
                // When the start had been confirmed, DESTROY here makes isReadyToStart true and
                // isRunning false; a task still at STATUS_START_ING keeps counting as running.
                runningTask.failToMax = true
                runningTask.serviceStatus = PuPuPersistentConnServiceStatusType.DESTROY
            } else {
                ApmReporter.reportServiceNumberNotMatch("FailToMax")
            }
        }
    }

    fun notifyStartResult(serviceNumber: Int?, result: Boolean) {
        if (null == serviceNumber) {
            ApmReporter.reportServiceNumberNotFound("StartResult")
            return
        }

        val runningTask = lastRunningContext
        if (null == runningTask) {
            ApmReporter.reportServiceContextNotFound("StartResult")
        }
        if (null != runningTask) {
            if (runningTask.serviceNumber == serviceNumber) {
                if (result) {
                    // Success plus CREATE keeps isRunning true until a DESTROY arrives through
                    // notifyFailToMax or notifyDestroy.
                    runningTask.resultOfStart = CompatConnServiceContext.STATUS_START_SUCCESS
                    runningTask.serviceStatus = PuPuPersistentConnServiceStatusType.CREATE
                } else {
                    // Both fields are set on failure, so isFailedToStart and isReadyToStart become
                    // true at once.
                    runningTask.resultOfStart = CompatConnServiceContext.STATUS_START_FAILED
                    runningTask.serviceStatus = PuPuPersistentConnServiceStatusType.DESTROY
                }
            } else {
                ApmReporter.reportServiceNumberNotMatch("StartResult")
            }
        }
    }

    fun notifyDestroy(serviceNumber: Int?) {
        if (null == serviceNumber) {
            ApmReporter.reportServiceNumberNotFound("Destroy")
            return
        }

        val runningTask = lastRunningContext
        if (null == runningTask) {
            ApmReporter.reportServiceContextNotFound("Destroy")
        }
        if (null != runningTask) {
            if (runningTask.serviceNumber == serviceNumber) {
                // resultOfStart is left unchanged, so the effect depends on it: after a confirmed
                // success this flips isReadyToStart to true, while STATUS_START_ING stays counted
                // as running.
                runningTask.serviceStatus = PuPuPersistentConnServiceStatusType.DESTROY
            } else {
                ApmReporter.reportServiceNumberNotMatch("Destroy")
            }
        }
    }

    /**
     * instance check
     **/

    val isReadyToStart: Boolean
        get() {
            // With no attempt recorded, a start is allowed.
            val runningTask = lastRunningContext ?: return true
            // Ready when the attempt never started, failed to start, or was confirmed and has
            // since been destroyed. Being at STATUS_START_ING, or a confirmed start that is not
            // destroyed, means not ready.
            return if (runningTask.resultOfStart == CompatConnServiceContext.STATUS_UN_START
                || runningTask.resultOfStart == CompatConnServiceContext.STATUS_START_FAILED
            ) {
                true
            } else if (runningTask.resultOfStart == CompatConnServiceContext.STATUS_START_SUCCESS
                && runningTask.serviceStatus == PuPuPersistentConnServiceStatusType.DESTROY
            ) {
                true
            } else {
                false
            }
        }

    val isFailedToStart: Boolean
        get() {
            val runningTask = lastRunningContext ?: return false
            return runningTask.resultOfStart == CompatConnServiceContext.STATUS_START_FAILED
        }

    val isRunning: Boolean
        get() {
            val runningTask = lastRunningContext ?: return false
            // For a non-null task this is the exact inverse of isReadyToStart, but with no attempt
            // it gives false where isReadyToStart gives true.
            return if (runningTask.resultOfStart == CompatConnServiceContext.STATUS_UN_START
                || runningTask.resultOfStart == CompatConnServiceContext.STATUS_START_FAILED
            ) {
                false
            } else if (runningTask.resultOfStart == CompatConnServiceContext.STATUS_START_SUCCESS
                && runningTask.serviceStatus == PuPuPersistentConnServiceStatusType.DESTROY
            ) {
                false
            } else {
                true
            }
        }

    val isStopInvoked: Boolean
        get() {
            val runningTask = lastRunningContext

            // False when no attempt has been recorded.
            return runningTask?.stopInvoked ?: false
        }
}
