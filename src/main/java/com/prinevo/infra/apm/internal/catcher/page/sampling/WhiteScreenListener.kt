/*
 * Forwards each activity lifecycle callback except state saving to WhiteScreenCatcher, keyed by a
 * page ID taken from the activity's toString(). Only creation also passes the class name and the
 * activity itself, so the catcher has to match the later start, resume, pause, stop and destroy
 * calls to that page through the ID alone.
 */
package com.prinevo.infra.apm.internal.catcher.page.sampling

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class WhiteScreenListener : Application.ActivityLifecycleCallbacks {

    /**
     * The ID is whatever toString() returns, so every callback for one instance uses the same key
     * as long as that string stays the same.
     */
    private fun getPageID(activity: Activity): String {
        return activity.toString()
    }

    /**
     * The fully qualified class name is shared by all instances of one activity class, unlike the
     * page ID.
     */
    private fun getPageName(activity: Activity): String {
        return activity.javaClass.name
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val pageName = getPageName(activity)
        val pageID = getPageID(activity)
        WhiteScreenCatcher.handlePageCreate(pageName, pageID, activity)
    }

    override fun onActivityStarted(activity: Activity) {
        val pageID = getPageID(activity)
        WhiteScreenCatcher.handlePageStart(pageID)
    }

    override fun onActivityResumed(activity: Activity) {
        val pageID = getPageID(activity)
        WhiteScreenCatcher.handlePageActive(pageID)
    }

    override fun onActivityPaused(activity: Activity) {
        val pageID = getPageID(activity)
        WhiteScreenCatcher.handlePageInActive(pageID)
    }

    override fun onActivityStopped(activity: Activity) {
        val pageID = getPageID(activity)
        WhiteScreenCatcher.handlePageStop(pageID)
    }

    /**
     * No catcher call is made here, so saving state does not change white-screen tracking.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        val pageID = getPageID(activity)
        WhiteScreenCatcher.handlePageDestroy(pageID)
    }
}
