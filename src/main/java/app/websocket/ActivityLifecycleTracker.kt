/*
 * Follows the app's own activities to know whether the app is in the foreground and to start or
 * stop the persistent WebSocket connection with them. Two counters run side by side:
 * created-minus-destroyed decides when the last activity is gone and the connection stops, and
 * started-minus-stopped drives the foreground flag. A map of per-activity page states is kept so
 * that, when destroys outnumber creates, the leftover pages can be reported or shown. Callbacks
 * that do work first drop activities failing isAppActivity.
 */
package app.websocket

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import config.AppLifecycle
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.prinevo.websocket.service.CompatPersistentConnService

object ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Created-minus-destroyed count; it goes negative when a destroy is seen without its create.
     */
    private var activeCount: Int = 0
    private val pageStates = HashMap<String, Lifecycle.State>()
    private var foreground = false
    private var startedCount = 0

    val isForeground: Boolean
        get() = foreground

    /**
     * A service may be started only while the app is in the foreground; otherwise the connection
     * runs without one.
     */
    fun shouldRunService(): Boolean = foreground

    private fun activityKey(activity: Activity): String {
        return activity.toString()
    }

    private fun isAppActivity(activity: Activity): Boolean {
        val packageName = activity.packageName
        val className = activity.javaClass.name
        // Only classes under one fixed package prefix count, minus those in the app package's
        // wxapi subpackage.
        return className.startsWith("com.prinevo") && !className.startsWith("$packageName.wxapi")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!isAppActivity(activity)) return
        activeCount++
        pageStates[activityKey(activity)] = Lifecycle.State.CREATED
    }

    override fun onActivityStarted(activity: Activity) {
        if (!isAppActivity(activity)) return
        pageStates[activityKey(activity)] = Lifecycle.State.STARTED
        startedCount++
        foreground = true

        val switches = AppLifecycle.switches
        if (!switches.isWebSocketEnabled()) return

        if (!NetworkUtils.isConnected()) return
        // Starting needs the WebSocket switch on, a connected network and the service reporting it
        // is ready.
        if (CompatPersistentConnService.isReadyToStart) {
            CompatPersistentConnService.startConnectWithLifecycle(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (!isAppActivity(activity)) return

        val switches = AppLifecycle.switches
        if (!switches.isWebSocketEnabled()) return

        // Each resume retries a connection that failed to start earlier, with no network check
        // here.
        if (CompatPersistentConnService.isFailedToStart) {
            CompatPersistentConnService.startConnectWithLifecycle(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (!isAppActivity(activity)) return
        // Pre-decrement: with two started activities, the first stop leaves 1 and keeps
        // foreground; the second leaves 0 and clears it.
        if (--startedCount <= 0) foreground = false
        pageStates[activityKey(activity)] = Lifecycle.State.STARTED
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (!isAppActivity(activity)) return
        activeCount--
        pageStates.remove(activityKey(activity))
        val switches = AppLifecycle.switches
        // Returns both when the switch is off and when activities remain; only a negative count
        // triggers the mismatch report.
        if (!switches.isWebSocketEnabled() || activeCount != 0) {
            if (activeCount < 0) {
                val remainingPages = pageStates.keys.joinToString(separator = "\r\n")
                // Cleared after joining so each mismatch lists only the leftovers present at that
                // time.
                pageStates.clear()
                if (switches.isApmEnabled()) {
                    if (NetworkUtils.isConnected()) {
                        ApmReporter.reportClose(remainingPages)
                    }
                } else {
                    val message = "Websocket组件 activity created和destroyed数量不一致,请检测以下页面生命周期:\r\n" + remainingPages
                    ToastUtils.showShort(message)
                }
            }
            return
        }
        if (!NetworkUtils.isConnected()) return

        // Reached only when the switch is on, the last app activity was just destroyed and the
        // network is up; e.g. create A, create B, destroy A leaves 1 and returns, destroy B
        // reaches 0 and stops.
        CompatPersistentConnService.stopConnectWithLifecycle(activity)
    }
}
