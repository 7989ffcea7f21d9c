/*
 * Holds small helpers shared by the APM code. It can run a block with its exceptions swallowed. It
 * can log a message when code runs on the wrong thread, but only while
 * APMConfigInternal.Function.CHECK_THREAD_SAFE is on. It also writes log lines with an APM prefix,
 * either to standard output or error or to LogCat, depending on APMDebugController.
 */
package com.prinevo.infra.apm.internal.utils

import app.util.ThreadUtil
import com.prinevo.infra.apm.debug.APMDebugController
import com.prinevo.infra.apm.internal.APMConfigInternal

internal object ApmInternalUtil {

    /**
     * Takes the runnable and never runs it.
     */
    fun WILL_NEVER_RUN_CODE(runnable: Runnable?) {}

    /**
     * Only Exception is caught, so Errors still propagate; a null runnable does nothing.
     */
    fun runByTryCatch(runnable: Runnable?) {
        try {
            runnable?.run()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 预期是否在主线程中
     */
    fun checkThreadSafe(expectIsMainThread: Boolean) {
        if (APMConfigInternal.Function.CHECK_THREAD_SAFE) {
            val currentIsMainThread = ThreadUtil.isMainThread()
            if (currentIsMainThread != expectIsMainThread) {
                ApmInternalUtil.logE(
                    if (currentIsMainThread) {
                        "代码，被发现 没有在主线程 执行"
                    } else {
                        "代码，被发现 没有在子线程 执行"
                    }
                )
            }
        }
    }

    /**
     * Logs only from a worker thread; a call on the main thread stays silent.
     */
    fun hopeNowIsMainThread() {
        if (APMConfigInternal.Function.CHECK_THREAD_SAFE) {
            if (!ThreadUtil.isMainThread()) {
                ApmInternalUtil.logE("[必看]代码，被发现 没有在主线程 执行")
            }
        }
    }

    /**
     * Logs only when called on the main thread.
     */
    fun hopeNowIsIoThread() {
        if (APMConfigInternal.Function.CHECK_THREAD_SAFE) {
            if (ThreadUtil.isMainThread()) {
                ApmInternalUtil.logE("[必看]代码，被发现 没有在子线程 执行")
            }
        }
    }

    fun log(str: String) {
        if (APMDebugController.INSTANCE.isSystemOutLog()) {
            println("APM $str")
        } else {
            LogCat.d("APM $str")
        }
    }

    fun logW(str: String) {
        if (APMDebugController.INSTANCE.isSystemOutLog()) {
            println("APM/w $str")
        } else {
            LogCat.w("APM/w $str")
        }
    }

    /**
     * When stdout logging is on, errors go to System.err rather than System.out, and the prefix
     * has no level tag, unlike logW.
     */
    fun logE(str: String) {
        if (APMDebugController.INSTANCE.isSystemOutLog()) {
            System.err.println("APM $str")
        } else {
            LogCat.e("APM $str")
        }
    }
}
