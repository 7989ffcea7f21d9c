/*
 * Finds the current process's name and whether it is the app's main process, caching both in
 * fields shared across calls. getProcessName tries three sources in turn (the API 28+ Application
 * call, reflection on ActivityThread, then the running-process list) and stops at the first
 * non-empty name. isMainProcess compares that name with the process name in the package's
 * application info.
 */
package app.device2

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessNameResolver {
    /**
     * Null or empty counts as not cached, so getProcessName retries the sources on the next call.
     */
    private var cachedProcessName: String? = null
    /**
     * Once set, even to a false caused by an exception, isMainProcess returns it without
     * rechecking.
     */
    private var cachedMainProcess: Boolean? = null

    private fun getProcessNameFromActivityManager(
        context: Context?
    ): String? {
        if (context == null) return null
        val currentPid = Process.myPid()
        val manager = context.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        manager.runningAppProcesses?.forEach { process ->
            if (process.pid == currentPid) {
                // forEach is inline, so this returns from the function with the first process
                // whose pid matches.
                return process.processName
            }
        }
        return null
    }

    @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
    private fun getProcessNameFromActivityThread(): String? {
        return try {
            // The class is loaded without running its static initializers; the method is static,
            // so invoke takes a null receiver, and a non-String result becomes null.
            val clazz = Class.forName(
                "android.app.ActivityThread",
                false,
                Application::class.java.classLoader
            )
            val method = clazz.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            method.invoke(null) as? String
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            null
        }
    }

    private fun getProcessNameFromSystem(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else null
    }

    fun getProcessName(context: Context?): String? {
        if (!cachedProcessName.isNullOrEmpty()) {
            return cachedProcessName
        }

        cachedProcessName = getProcessNameFromSystem()
        if (!cachedProcessName.isNullOrEmpty()) {
            return cachedProcessName
        }

        cachedProcessName = getProcessNameFromActivityThread()
        if (!cachedProcessName.isNullOrEmpty()) {
            return cachedProcessName
        }

        cachedProcessName = getProcessNameFromActivityManager(context)
        return cachedProcessName
    }

    fun isMainProcess(context: Context): Boolean {
        cachedMainProcess?.let { return it }

        val packageName = context.packageName
        cachedMainProcess = try {
            val mainProcessName = context.packageManager.getPackageInfo(
                packageName, 0
            ).applicationInfo.processName
            // The comparison ignores case, and an empty declared name always gives false.
            val processName = getProcessName(context)
            "" != mainProcessName && mainProcessName.equals(processName, true)
        } catch (throwable: Throwable) {
            false
        }
        return cachedMainProcess!!
    }
}
