/*
 * Reports the app as in the background unless the process named exactly as its package runs at
 * foreground importance.
 */
package handler

import android.app.ActivityManager
import android.content.Context

object AppStateChecker {
    /**
     * True unless the app's main process runs in the foreground.
     */
    fun isInBackground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // When the system gives no process list, the app counts as in the background.
        val processes = activityManager.runningAppProcesses ?: return true
        return processes.none {
            // Only the main process counts, so another process of the app in the foreground still
            // leaves the answer true.
            it.processName == context.packageName
                && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
}
