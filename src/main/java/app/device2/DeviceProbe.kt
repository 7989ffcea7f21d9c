package app.device2

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import java.io.File

/**
 * Reads the device's hardware facts for DeviceInfo2. Each returns null when it can't be read.
 */
internal object DeviceProbe {
    /** The preferred ABI. */
    fun serial(): String? = Build.SUPPORTED_ABIS.firstOrNull()

    /** The CPU model: the "Hardware" (or "model name") line of /proc/cpuinfo, else Build.HARDWARE. */
    fun carrier(): String? {
        var model: String? = null
        File("/proc/cpuinfo").processLines { line ->
            if (model == null && (line.startsWith("Hardware") || line.startsWith("model name"))) {
                model = line.substringAfter(':').trim().ifEmpty { null }
            }
        }
        return model ?: Build.HARDWARE
    }

    /** The number of CPU cores. */
    fun cpuInfo(): Int? = Runtime.getRuntime().availableProcessors()

    /** The highest CPU max frequency in kHz, over all cores. */
    fun batteryInfo(): Int? =
        (0 until Runtime.getRuntime().availableProcessors()).mapNotNull {
            runCatching { File("/sys/devices/system/cpu/cpu$it/cpufreq/cpuinfo_max_freq").readText().trim().toInt() }.getOrNull()
        }.maxOrNull()

    /** The device level from its RAM: 0 low (under 3 GB), 1 middle (under 6 GB), 2 high. */
    fun storageInfo(context: Context): Int? {
        val total = totalBytes(context) ?: return null
        val gb = 1024L * 1024 * 1024
        return when {
            total < 3 * gb -> 0
            total < 6 * gb -> 1
            else -> 2
        }
    }

    /** The total RAM in bytes. */
    fun totalBytes(context: Context): Long? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return info.totalMem.takeIf { it > 0 }
    }
}
