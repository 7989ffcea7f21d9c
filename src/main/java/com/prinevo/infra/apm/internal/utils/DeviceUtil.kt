/*
 * Collects device facts for APM reports: free and total storage, supported ABIs, memory figures,
 * package version and root status. One getTotalMemory call fills three memory fields together, and
 * getLowMemoryThresold and getMemoryClass trigger it while their field is still zero. ABIs, memory
 * figures and root status are cached for the process. Storage and package info are read fresh on
 * each call.
 */
package com.prinevo.infra.apm.internal.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.text.format.Formatter

import app.device2.DeviceInfo2


import com.scottyab.rootbeer.RootBeer

internal object DeviceUtil {

    /**
     * Bytes per mebibyte, used to turn Runtime.maxMemory into megabytes.
     */
    private const val MB = 1048576L
    private var abiCache: String? = null

    /**
     * Null until the first isRoot call; afterwards it holds the result, or false if the check
     * threw.
     */
    @Volatile
    private var ROOTED: Boolean? = null

    /**
     * Zero means not yet loaded; getTotalMemory fills all three fields together.
     */
    private var sTotalMemory: Long = 0
    private var sLowMemoryThresold: Long = 0
    private var sMemoryClass = 0

    private fun getRomAvailableSize(context: Context): String {
        val stat = StatFs(Environment.getDataDirectory().path)
        // Block size times block count gives bytes, multiplied as Long so that large partitions do
        // not overflow Int.
        val blockSize = stat.blockSize.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        return Formatter.formatFileSize(context, blockSize * availableBlocks)
    }

    private fun getRomTotalSize(context: Context): String {
        val stat = StatFs(Environment.getDataDirectory().path)
        val blockSize = stat.blockSize.toLong()
        val totalBlocks = stat.blockCount.toLong()
        return Formatter.formatFileSize(context, blockSize * totalBlocks)
    }

    private fun getSDAvailableSize(context: Context): String {
        val sdcard = StatFs(Environment.getExternalStorageDirectory().path)
        val blockSize = sdcard.blockSize.toLong()
        val availableBlocks = sdcard.availableBlocks.toLong()
        return Formatter.formatFileSize(context, blockSize * availableBlocks)
    }

    private fun getSDTotalSize(context: Context): String {
        val sdcard = StatFs(Environment.getExternalStorageDirectory().path)
        val blockSize = sdcard.blockSize.toLong()
        val totalBlocks = sdcard.blockCount.toLong()
        return Formatter.formatFileSize(context, blockSize * totalBlocks)
    }

    fun getABIs(): String {
        if (!TextUtils.isEmpty(abiCache)) {
            return abiCache ?: ""
        }
        try {
            abiCache = StringBuilder()
                .apply {
                    Build.SUPPORTED_ABIS.forEach {
                        // The comma goes before every ABI except the first, giving for example
                        // arm64-v8a,armeabi-v7a,armeabi.
                        if (this.isNotEmpty()) {
                            append(',')
                        }
                        append(it)
                    }
                }.toString()
            return abiCache ?: ""
        } catch (e: Exception) {
        }
        return ""
    }

    fun getLowMemoryThresold(context: Context): Long {
        return if (0L != sLowMemoryThresold) sLowMemoryThresold else {
            getTotalMemory(context)
            sLowMemoryThresold
        }
    }

    fun getMemoryClass(context: Context): Int {
        return if (sMemoryClass != 0) {
            // sMemoryClass is in megabytes, so this returns kilobytes; for example, 256 gives
            // 262144.
            sMemoryClass * 1024
        } else {
            getTotalMemory(context)
            sMemoryClass * 1024
        }
    }

    fun getPackageInfo(context: Context): PackageInfo? {
        try {
            return context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getRomSpace(context: Context): String {
        // Returns "available/total" as formatted sizes, or "-/-" if a StatFs read throws.
        return try {
            getRomAvailableSize(context) + "/" + getRomTotalSize(context)
        } catch (e: Exception) {
            "-/-"
        }
    }

    fun getSDCardSpace(context: Context): String {
        return try {
            getSDAvailableSize(context) + "/" + getSDTotalSize(context)
        } catch (e: Exception) {
            "-/-"
        }
    }

    fun getTotalMemory(context: Context): Long {
        // Once sTotalMemory is nonzero, the threshold and memory class are not refreshed either.
        if (0L != sTotalMemory) {
            return sTotalMemory
        }
        val info = ActivityManager.MemoryInfo()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.getMemoryInfo(info)
        sTotalMemory = info.totalMem
        sLowMemoryThresold = info.threshold
        val maxMemory = Runtime.getRuntime().maxMemory()
        // When the heap has no limit, maxMemory is Long.MAX_VALUE and the system memory class is
        // used instead. Otherwise, for example, 536870912 bytes gives 512.
        sMemoryClass = if (maxMemory == Long.MAX_VALUE) {
            am.memoryClass
        } else {
            (maxMemory / MB).toInt()
        }
        return sTotalMemory
    }

    fun getTotalRam(context: Context?): Int {
        return (DeviceInfo2.getTotalBytes(context) / 1024).toInt()
    }

    fun getVersionCode(context: Context): Int {
        // Returns 0 when the package info cannot be read.
        return getPackageInfo(context)?.versionCode ?: 0
    }

    fun getVersionName(context: Context): String {
        val pi = getPackageInfo(context)
        return if (pi != null) {
            pi.versionName
        } else {
            ""
        }
    }

    fun isRoot(context: Context?): Boolean {
        // RootBeer runs only until a result is stored, with its own logging switched on, and a
        // rooted device is also reported through logW.
        if (null == ROOTED) {
            try {
                val rootChecker = RootBeer(context)
                rootChecker.setLogging(true)
                ROOTED = rootChecker.isRooted()
                if (ROOTED!!) {
                    ApmInternalUtil.logW("Device rooted.")
                }
            } catch (e: Exception) {
                ApmInternalUtil.logE("Check root failed. $e")
                ROOTED = false
            }

        }
        return ROOTED!!
    }
}
