/*
 * Schedules one pending white-screen check per page on the main looper and keeps the pending tasks
 * in a map keyed by the page info. pushCheck replaces any earlier task for that page, then either
 * posts the new one with a delay or runs it at once. A task removes itself from the map before
 * running its action. The two tryRemove methods cancel the pending task by comparing the time
 * since pageInit with the configured windows.
 */
package com.prinevo.infra.apm.internal.catcher.page.sampling

import android.os.Handler
import android.os.Looper
import app.device2.ModuleRegistry
import com.prinevo.infra.apm.apis.config.feature.APMWhiteScreen
import com.prinevo.infra.apm.internal.data.model.info.sub.PageWhiteCheckInfo
import java.util.LinkedHashMap

/**
 *  白屏捕捉抽样用到的handler
 */
object WhiteScreenCatcherHandler {

    private val handler : Handler = Handler(Looper.getMainLooper())


    /**
     * 保存每个page的白屏检测任务
     */
    private val checkTaskCache = LinkedHashMap<PageWhiteCheckInfo, CheckTask>()


    /**
     * 添加白屏检测任务
     */
    fun pushCheck(pageInfo: PageWhiteCheckInfo, delayMillis: Long, checkAction: Runnable) {
        // Cancels any earlier task for this page, so at most one check per page is pending.
        removeAllCheck(pageInfo)
        val task =
            CheckTask(checkAction, pageInfo, ModuleRegistry.Companion.now(), delayMillis)
        checkTaskCache[pageInfo] = task
        // A zero or negative delay runs the check synchronously on the caller's thread instead of
        // posting it.
        if (delayMillis > 0) {
            handler.postDelayed(task, delayMillis)
        } else {
            task.run()
        }
    }

    /**
     * 清除所有待检测的任务
     */
    fun removeAllCheck(pageInfo: PageWhiteCheckInfo) {
        checkTaskCache[pageInfo]?.let {
            handler.removeCallbacks(it)
            checkTaskCache.remove(pageInfo)
        }
    }

    /**
     * 尝试移除本次白屏检测任务
     */
    fun tryRemoveFirstCheck(pageInfo: PageWhiteCheckInfo, now: Long): Boolean {
        // Cancels only inside the first window. For example, with pageInit 1000, now 1300 and a
        // window of 500, 300 < 500, so the task is removed and true is returned.
        return if (now - pageInfo.pageInit < WhiteScreenCatcher.config.interPageDelayCheckMillis) {
            removeAllCheck(pageInfo)
            true
        } else {
            false
        }
    }

    /**
     * 尝试移除本次白屏检测任务(第二次检测任务)
     */
    fun tryRemoveRecheck(pageInfo: PageWhiteCheckInfo, now: Long): Boolean {
        if (!checkTaskCache.containsKey(pageInfo)) {
            return false
        }
        val passedTime = now - pageInfo.pageInit
        val config: APMWhiteScreen = WhiteScreenCatcher.config
        val recheckDelay: Long =
            config.interPageDelayCheckMillis + config.recheckDelayMillis
        // The task is removed whatever the timing. The result only says whether now is still
        // inside the first window plus the recheck delay.
        removeAllCheck(pageInfo)
        return passedTime < recheckDelay
    }


    private class CheckTask(
        val checkAction: Runnable,
        val pageInfo: PageWhiteCheckInfo,
        val startTime: Long,
        val delayMillis: Long,
    ) : Runnable {
        override fun run() {
            // The task is removed before the action runs, so an action that calls pushCheck does
            // not find and cancel itself.
            checkTaskCache.remove(pageInfo)
            checkAction.run()
        }
    }
}
