/*
 * Keeps a live picture of the app's activities using a single Application callback. On create,
 * each activity gets a wrapper appended to sRemainList. Resume and pause find that wrapper by
 * reference, set its resume flag and add it to or remove it from sResumeList. Destroy takes the
 * wrapper out of both lists and stamps its destroy time. Each recorded transition goes into a
 * trace of at most fifty entries. When an activity stops, no activity is resumed and no ANR has
 * been flagged, all pending APM data is sent.
 */
package com.prinevo.infra.apm.internal.catcher.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.internal.catcher.anr.AnrCatcher
import com.prinevo.infra.apm.internal.data.model.info.sub.ActivityEntity
import com.prinevo.infra.apm.internal.data.model.info.sub.ActivityEntityWrapper
import com.prinevo.infra.apm.internal.data.model.info.sub.ActivityIdentity
import com.prinevo.infra.apm.internal.data.model.info.sub.ActivityLifecycleInfo
import com.prinevo.infra.apm.internal.data.model.info.sub.ActivityTraceInfo
import com.prinevo.infra.apm.internal.utils.APMComplianceTroubles

import app.device2.ModuleRegistry

import java.util.Deque
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedDeque

object ActivityLifecycleCatcher {

    /**
     * Cap for sTraceList: once it holds 50 entries, each new trace drops the oldest first, so the
     * size stays at 50.
     */
    private const val MAX_DEPTH = 50
    private val sMyActivityObserver = MyActivityObserver()
    /**
     * Holds the wrappers that are resumed and not yet paused or destroyed; existResumeActivity
     * reads only its size.
     */
    private val sResumeList: Deque<ActivityEntityWrapper> = ConcurrentLinkedDeque()
    /**
     * Holds the wrappers of activities created and not yet destroyed, in creation order; lookups
     * match the held activity by reference.
     */
    private val sRemainList = LinkedList<ActivityEntityWrapper>()
    private val sTraceList = LinkedList<ActivityLifecycleInfo>()

    val callback: Application.ActivityLifecycleCallbacks
        get() = sMyActivityObserver

    /**
     * Each getter returns a fresh ArrayList copy, so callers that change the result leave the
     * internal lists untouched.
     */
    val lifecycleTrace: List<ActivityLifecycleInfo>
        get() = ArrayList(sTraceList)

    val remain: List<ActivityEntityWrapper>
        get() = ArrayList(sRemainList)

    val resume: List<ActivityEntityWrapper>
        get() = ArrayList(sResumeList)

    fun existResumeActivity(): Boolean {
        return sResumeList.size > 0
    }

    /**
     * Walks a copy of sRemainList from newest to oldest and returns the first entity with
     * destroyTime still 0 and resume set; if A then B were created and both are resumed, B is
     * returned, and with none resumed it returns null.
     */
    fun getResumeActivity(): ActivityEntity? {
        val descended = LinkedList(sRemainList).descendingIterator()
        while (descended.hasNext()) {
            val activityEntity = descended.next().activityEntity
            if (activityEntity != null && activityEntity.traceInfo!!.destroyTime == 0L && activityEntity.traceInfo!!.resume) {
                return activityEntity
            }
        }
        return null
    }

    /**
     * Unregistering first means a repeated init leaves one registration, so each event is not
     * handled twice.
     */
    fun init(app: Application) {
        app.unregisterActivityLifecycleCallbacks(sMyActivityObserver)
        app.registerActivityLifecycleCallbacks(sMyActivityObserver)
    }

    private class MyActivityObserver : Application.ActivityLifecycleCallbacks {

        /**
         * Only activities created after init get a wrapper, so later callbacks for earlier
         * activities find nothing and do nothing.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val activityTraceInfo = ActivityTraceInfo()
            activityTraceInfo.createTime = ModuleRegistry.now()
            activityTraceInfo.classSimpleName = activity.javaClass.simpleName
            val activityEntity = ActivityEntity()
            activityEntity.traceInfo = activityTraceInfo
            activityEntity.identity = ActivityIdentity.createInstance(activity)
            val activityEntityWrapper = ActivityEntityWrapper()
            activityEntityWrapper.activityEntity = activityEntity
            activityEntityWrapper.activity = activity
            sRemainList.add(activityEntityWrapper)
            traceActivity("onCreated", activityEntity)
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            val activityEntityWrapper = findActivityEntity(activity)
            if (activityEntityWrapper?.activityEntity != null) {
                activityEntityWrapper.activityEntity!!.traceInfo!!.resume = true
                sResumeList.add(activityEntityWrapper)
                traceActivity("onResumed", activityEntityWrapper.activityEntity)
            }
        }

        /**
         * firstResumeTime is written only while it is still 0 and compliance is accepted, so later
         * resumes keep the first value.
         */
        override fun onActivityPostResumed(activity: Activity) {
            if (APMComplianceTroubles.INSTANCE.isAccept) {
                val activityEntityWrapper = findActivityEntity(activity)
                if (activityEntityWrapper?.activityEntity != null && activityEntityWrapper.activityEntity!!.traceInfo!!.firstResumeTime == 0L) {
                    activityEntityWrapper.activityEntity!!.traceInfo!!.firstResumeTime = ModuleRegistry.now()
                }
            }
        }

        override fun onActivityPaused(activity: Activity) {
            val activityEntityWrapper = findActivityEntity(activity)
            if (activityEntityWrapper?.activityEntity != null) {
                activityEntityWrapper.activityEntity!!.traceInfo!!.resume = false
                sResumeList.remove(activityEntityWrapper)
                traceActivity("onPaused", activityEntityWrapper.activityEntity)
            }
        }

        /**
         * Any stop with no resumed activity left, such as the app going to the background, flushes
         * data; after an ANR has been flagged the flush is skipped.
         */
        override fun onActivityStopped(activity: Activity) {
            if (!existResumeActivity() && !AnrCatcher.anrOccur) {
                APM.sendAll()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        /**
         * The wrapper no longer holds the destroyed activity, while its entity keeps the destroy
         * time and is traced.
         */
        override fun onActivityDestroyed(activity: Activity) {
            val activityEntityWrapper = popActivityEntity(activity)
            activityEntityWrapper?.activity = null
            if (activityEntityWrapper?.activityEntity != null) {
                activityEntityWrapper.activityEntity!!.traceInfo!!.destroyTime = ModuleRegistry.now()
                traceActivity("onDestroyed", activityEntityWrapper.activityEntity)
            }
        }

        /**
         * Removes the first wrapper whose activity is this exact instance from both lists and
         * returns it, or null if none matches.
         */
        private fun popActivityEntity(activity: Activity): ActivityEntityWrapper? {
            val remainCount = sRemainList.size
            for (i in 0 until remainCount) {
                if (sRemainList[i].activity === activity) {
                    val activityEntityWrapper = sRemainList[i]
                    sRemainList.remove(activityEntityWrapper)
                    sResumeList.remove(activityEntityWrapper)
                    return activityEntityWrapper
                }
            }
            return null
        }

        private fun findActivityEntity(activity: Activity): ActivityEntityWrapper? {
            val remainCount = sRemainList.size
            for (i in 0 until remainCount) {
                if (sRemainList[i].activity === activity) {
                    return sRemainList[i]
                }
            }
            return null
        }

        /**
         * entity must be non-null; the callers pass it only after a null check.
         */
        private fun traceActivity(state: String?, entity: ActivityEntity?) {
            val lifecycleInfo = ActivityLifecycleInfo()
            lifecycleInfo.identity = entity!!.identity
            lifecycleInfo.lifecycleName = state
            // Drops the oldest entry before adding, so the trace keeps only the latest MAX_DEPTH
            // transitions.
            if (sTraceList.size >= MAX_DEPTH) {
                sTraceList.removeFirst()
            }
            sTraceList.add(lifecycleInfo)
        }
    }
}
