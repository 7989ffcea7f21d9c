/*
 * Detects when the app moves between foreground and background by counting started activities that
 * have not yet stopped. On each transition it opens or closes the foreground span in
 * SamplingActiveTimeHelper. The count and the isGotoBackground flag are shared by the start and
 * stop callbacks. The flag starts true, so the first activity start after registration opens a
 * span.
 */
package com.prinevo.infra.apm.internal.catcher.sampling

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 应用转前后台监听类
 */
@SuppressLint("StaticFieldLeak")
internal object SamplingLifecycleUtils {

    /**
     * Holds the started activities. Only a stop for an activity found here changes the count, so
     * activities started before registration are ignored.
     */
    private val activityCache: MutableList<Activity> by lazy {
        mutableListOf()
    }

    // activity 统计记录
    private var activityCount = 0

    // 是否刚转后台的标志
    private var isGotoBackground = true

    private val appLifecycleListener = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
            activityCache.add(activity)
            activityCount++
            if (isGotoBackground) {
                isGotoBackground = false
                SamplingActiveTimeHelper.saveForegroundActive()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            activityCache.find {
                it == activity
            }?.let {
                activityCache.remove(it)
                activityCount--
                if (activityCount <= 0) {
                    // The count reaching zero closes the span and sets the flag again, so the next
                    // start opens a new one.
                    isGotoBackground = true
                    SamplingActiveTimeHelper.endForegroundActive()
                }
            }
        }
    }

    fun registerActivityLifecycleCallbacks(app: Application) {
        app.registerActivityLifecycleCallbacks(appLifecycleListener)
    }
}
