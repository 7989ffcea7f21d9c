/*
 * Reads process resource counts from procfs: open file descriptors from /proc/self/fd and threads
 * from /proc/self/status. Failures give 0 and are logged only when isDebuggable reports true.
 */
package app.device2

import android.annotation.SuppressLint
import android.util.Log
import app.checker.ApplicationChecker
import java.io.File

@SuppressLint("AvoidUsageApiCheck")
object ProcessStats {
    private const val TAG = "PPAppUtil"

    /**
     * Built on first use with no locking.
     */
    private val threadRegexLazy = lazy(LazyThreadSafetyMode.NONE) {
        Regex("Threads:\\s*(\\d+)\\s*")
    }

    @JvmStatic
    fun getThreadRegex(): Regex {
        return threadRegexLazy.value
    }

    //获取文件句柄数量
    @JvmStatic
    fun getFdCount(): Int {
        return try {
            // list() yields null when the directory cannot be read, which gives 0.
            File("/proc/self/fd").list()?.size ?: 0
        } catch (t: Throwable) {
            if (isDebuggable()) Log.e(TAG, "getFdCount error:${t.message}", t)
            0
        }
    }

    //从 /proc/self/status 的 Threads 行读取线程数量
    @JvmStatic
    fun getThreadCount(): Int {
        var count = 0
        try {
            File("/proc/self/status").forEachLine { line ->
                if (line.startsWith("Threads")) {
                    // Example: the trimmed line "Threads:\t42" yields 42; if several lines match,
                    // the last wins, and a failed match gives 0.
                    count = getThreadRegex()
                        .find(line.trim())
                        ?.groupValues
                        ?.getOrNull(1)
                        ?.toInt() ?: 0
                }
            }
        } catch (t: Throwable) {
            // An exception midway leaves count at the last value read.
            if (isDebuggable()) Log.e(TAG, "getThreadCount error:${t.message}", t)
        }
        return count
    }

    @JvmStatic
    fun isDebuggable(): Boolean {
        return try {
            ApplicationChecker.isAppDebug(AppInitializer.getAppContext())
        } catch (t: Exception) {
            false
        }
    }
}
