package app.checker

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Debug
import android.os.Process

object ApplicationChecker {
    /** True when the app is built debuggable. */
    fun isAppDebug(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    /** The memory use of this process, or null when it can't be read. */
    fun memoryInfo(context: Context): Debug.MemoryInfo? = try {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getProcessMemoryInfo(intArrayOf(Process.myPid()))?.firstOrNull()
    } catch (e: Throwable) {
        null
    }

    /** PSS in KB of the parts of [m]; null when the system gives none. */
    fun javaPss(m: Debug.MemoryInfo): Int? = m.getMemoryStat("summary.java-heap")?.toIntOrNull()

    fun nativePss(m: Debug.MemoryInfo): Int? = m.getMemoryStat("summary.native-heap")?.toIntOrNull()

    fun graphicsPss(m: Debug.MemoryInfo): Int? = m.getMemoryStat("summary.graphics")?.toIntOrNull()

    fun codePss(m: Debug.MemoryInfo): Int? = m.getMemoryStat("summary.code")?.toIntOrNull()
}
