/*
 * Groups helpers for an Android app. They read device identity and build details, query the app's
 * own version and label through PackageManager, check processes and foreground state through
 * ActivityManager, and build APK install intents. Private writers store a device id in an
 * external-storage file, in Settings.System and in SharedPreferences. Most helpers get their
 * Context from getPuPuApplication() rather than from a parameter. No mutable fields are kept, so
 * every call queries the system afresh.
 */
package com.prinevo.adkx.util

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.prinevo.adkx.app.PuPuApplication
import com.prinevo.adkx.ext.getPuPuApplication
import com.prinevo.adkx.http.NetworkStatusMonitor
import com.prinevo.adkx.model.DeviceInfo
import app.device.getDeviceId as resolveDeviceId
import android.util.Log as DebugLog
import com.blankj.utilcode.util.FileIOUtils
import com.prinevo.adk.util.LogCat
import java.io.File
import java.io.IOException
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import java.util.UUID

object AppUtils {
    /**
     * Name of the private SharedPreferences file that writeToSpFile opens.
     */
    const val PREFS_FILE_DEVICE_ID = "PS_DEVICE_DATA"
    /**
     * writeToSpFile and writeToSettings both use this key, so both stores hold the id under the
     * same name.
     */
    const val PREFS_KEY_DEVICE_ID = "device_id"

    /**
     * This is appended directly to the external storage root path, so the slashes at both ends are
     * what make it a subdirectory.
     */
    val DEVICE_ID_FILE_PATH = "/response/prinevo/"
    /**
     * Name of the file that writeToFile writes inside that directory.
     */
    val DEVICE_ID_FILE = "device_data"

    /**
     * 保存DeviceID到外部存储的文件中
     */
    private fun writeToFile(deviceId: String) {
        try {
            // The directory is created when needed; if mkdirs fails and the directory still does
            // not exist, the write is skipped without an error.
            val dir = File(Environment.getExternalStorageDirectory().absolutePath + DEVICE_ID_FILE_PATH)
            if (dir.exists() || dir.mkdirs()) {
                FileIOUtils.writeFileFromString(File(dir.absolutePath, DEVICE_ID_FILE), deviceId)
            }
        } catch (e: Exception) {
            // Any failure is printed and then ignored, so the caller cannot tell whether the id
            // was stored.
            e.printStackTrace()
        }
    }

    /**
     * 保存DeviceId到系统Settings里面
     */
    private fun writeToSettings(deviceId: String) {
        try {
            // Settings.System refuses writes unless the app may modify system settings; the
            // resulting exception is caught below.
            Settings.System.putString(getPuPuApplication().contentResolver, PREFS_KEY_DEVICE_ID, deviceId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 保存DeviceId在SharedPreferences里面
     */
    private fun writeToSpFile(deviceId: String) {
        try {
            // apply() writes to disk asynchronously, but a later read in the same process already
            // sees the new value from memory.
            getPuPuApplication().getSharedPreferences(PREFS_FILE_DEVICE_ID, Context.MODE_PRIVATE).edit()
                .putString(PREFS_KEY_DEVICE_ID, deviceId)
                .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false for null or empty input and for the placeholders listed below, and true
     * otherwise; length and digits are not checked, so "12345" passes.
     */
    private fun checkIMEI(imei: String?): Boolean {
        if (TextUtils.isEmpty(imei)) {
            return false
        }

        // 过滤掉常见的无效占位值
        val imeiLowCase = imei?.lowercase(Locale.getDefault())
        // Only the hex placeholder is compared case-insensitively, so "0123456789ABCDEF" is
        // rejected too, while the zero strings must match exactly.
        return if ("0123456789abcdef".contentEquals(imeiLowCase)
            || "000000000000000" == imei
            || "00000000000000" == imei || "0" == imei
        ) {
            false
        } else true

    }

    /**
     * Get device system details
     */
    fun getDeviceInfo()= DeviceInfo().apply {
        // Each call resolves the id and the version name again; nothing is cached.
        deviceId = getDeviceId()
        deviceModel = Build.MODEL
        deviceManufacturer = Build.MANUFACTURER
        osVersion = Build.VERSION.RELEASE
        // This is whatever network type name the monitor holds when the call is made.
        network = NetworkStatusMonitor.networkTypeName
        appVersion = getVersionName()
        platform = "android"
    }

    fun getDeviceId(): String {
        // Delegates to the imported resolver with the application context.
        return resolveDeviceId(getPuPuApplication())
    }

    fun getDeviceOSType(): Int = 10

    fun getDeviceOSVersion(): String = Build.VERSION.RELEASE

    /**
     * Reads the legacy int versionCode of the app's own package; a NameNotFoundException yields 0.
     */
    fun getVersionCode(): Int {
        try {
            getPuPuApplication().let { context ->
                val pm = context.packageManager
                val pi = pm.getPackageInfo(context.packageName, 0)
                return pi?.versionCode ?: 0
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
        return 0
    }

    /**
     * Returns null when the lookup fails or when the manifest declares no version name.
     */
    fun getVersionName(): String? {
        try {
            getPuPuApplication().let { context ->
                val pm = context.packageManager
                val pi = pm.getPackageInfo(context.packageName, 0)
                return pi?.versionName
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * @return {Color}
     */
    fun getColor(colorId: Int): Int {
        // Uses the Resources.getColor overload without a theme, so theme attributes are not
        // resolved.
        return getPuPuApplication().resources.getColor(colorId)
    }

    /**
     * Get application name for current context.
     *
     * @return {String}
     */
    fun getAppName(): String? {
        val context: Context = getPuPuApplication()
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // The label is looked up through its resource id, so the name follows the current
            // locale's resources.
            val labelRes = packageInfo.applicationInfo.labelRes
            return context.resources.getString(labelRes)
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * Check whether a component of the given type exists in the application
     */
    fun isComponentExists(context: Context?, className: String, componentType: String): Boolean {
        var result = false

        if (context != null) {
            val packageManager = context.packageManager
            val componentName = ComponentName(context.packageName, className)

            try {
                // Only "activity", "receiver" and "service" are recognised; any other type, such
                // as "provider", returns false at once. The lookup result itself is unused,
                // because returning without an exception already proves the class is declared
                // under the app's package.
                when (componentType) {
                    "activity" -> packageManager.getActivityInfo(
                        componentName,
                        PackageManager.GET_META_DATA
                    )
                    "receiver" -> packageManager.getReceiverInfo(
                        componentName,
                        PackageManager.GET_META_DATA
                    )
                    "service" -> packageManager.getServiceInfo(
                        componentName,
                        PackageManager.GET_META_DATA
                    )
                    else -> return false
                }

                result = true
            } catch (e: PackageManager.NameNotFoundException) {
                result = false
            }

        } else {
            // A null context is logged and gives false instead of an exception.
            LogCat.e("Get component info failed: context null")
        }

        return result
    }

    /**
     * Determine if the application is installed
     *
     * @return true for installed, vice versa.
     */
    fun isAppInstalled(pkgName: String): Boolean {
        val pm = PuPuApplication.pupuApplicationContext.packageManager
        return try {
            // getApplicationInfo throws NameNotFoundException for an unknown package; that and
            // every other exception map to false.
            pm.getApplicationInfo(pkgName, 0) != null
        } catch (e: Exception) {
            false
        }

    }

    fun isTablet(): Boolean{
        // screenLayout packs several fields into one value; the mask keeps only the size class.
        // LARGE or XLARGE counts as a tablet, so a NORMAL layout returns false.
        return (getPuPuApplication().resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun isScreenLand(context: Context) : Boolean {
        val orientation = context.resources.configuration.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Returns the raw Configuration constant, such as ORIENTATION_PORTRAIT; isScreenLand tests the
     * same field for landscape.
     */
    fun getScreenOrientation(context: Context): Int {
        val configuration = context.resources.configuration
        return configuration.orientation
    }

    fun getInstallApkIntent(context: Context, apkFile: File): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        var uri: Uri? = null
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(apkFile)
        } else {
            // The authority is the package name plus ".fileProvider", so it must match the
            // provider declared in the manifest, or the lookup fails.
            uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileProvider", apkFile
            )
            // Lets the installer that receives this intent read the content URI.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        context.grantUriPermission(
            context.packageName,
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // Required because callers may start the intent from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * A null file does nothing.
     */
    fun installApp(context: Context, apkFile: File?) {
        apkFile ?: return
        context.startActivity(getInstallApkIntent(context, apkFile))
    }

    /**
     * Works like installApp, but first runs chmod 644 so other processes can read the file; the
     * installer is launched whatever chmod returns.
     */
    fun installAPk(context: Context, file: File?) {
        file ?: return
        try {
            val command = arrayOf("chmod", "644", file.toString())
            // stderr is merged into stdout, so a single read collects any error text for the log.
            val process = ProcessBuilder(*command).redirectErrorStream(true).start()
            try {
                // The process takes no input, so stdin is closed straight away.
                process.outputStream.close()
                // The output is read before waitFor, so a full pipe cannot block the child process
                // and stall the wait.
                val output = process.inputStream.use { String(it.readBytes()) }
                if (process.waitFor() != 0) {
                    LogCat.e("chmod failed: $output")
                }
            } finally {
                process.destroy()
            }
        } catch (e: IOException) {
            LogCat.e("chmod failed: " + e.message)
        } catch (e: InterruptedException) {
            // Catching InterruptedException clears the interrupt flag, so it is set again here for
            // code further up the stack.
            Thread.currentThread().interrupt()
            LogCat.e("chmod interrupted: " + e.message)
        }

        context.startActivity(getInstallApkIntent(context, file))
    }

    /**
     * Determine if the application is running in the foreground
     *
     * @return true for foreground, vice versa.
     */
    fun isRunningForeground(context: Context?): Boolean {
        context ?: return false
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        // A null or empty process list gives false.
        if (appProcesses.isNullOrEmpty().not()) {
            for (appProcess in appProcesses) {
                // Only a process named exactly like the package is checked; a foreground process
                // named "pkg:remote" does not count.
                if (appProcess.processName.equals(context.packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ) {
                    return true
                }
            }
        }
        return false
    }

    fun isAppAlive(context: Context, packageName: String): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = activityManager.runningAppProcesses
        // Linear scan by process name; the first match logs at error level and returns true.
        for (i in processInfos.indices) {
            if (processInfos[i].processName == packageName) {
                DebugLog.e(
                    "NotificationLaunch",
                    String.format(
                        "the %s is running, isAppAlive return true",
                        packageName
                    )
                )
                return true
            }
        }
        DebugLog.e(
            "NotificationLaunch",
            String.format(
                "the %s is not running, isAppAlive return false",
                packageName
            )
        )
        return false
    }

    /**
     * Determines if the process is in the main process
     *
     * @return true for main process, vice versa.
     */
    fun isMainProcess(context: Context): Boolean {
        val packageName = context.packageName

        try {
            // The process name declared for the application is compared, ignoring case, with the
            // name of the running process for this pid.
            val applicationInfo = context.packageManager.getPackageInfo(packageName, 0).applicationInfo
            // If getProcessName finds no entry it returns null, equals then gives false, and the
            // process is treated as not the main one.
            return !applicationInfo.processName.isNullOrEmpty() && applicationInfo.processName.equals(getProcessName(context, Process.myPid()), ignoreCase = true)
        } catch (throwable: Throwable) {
            // Any error during the lookup also gives false.
            return false
        }

    }

    /**
     * @return traceID
     */
    fun getTraceId(): String {
        var uuid = UUID.randomUUID().toString()// 0f0fbc9a-873d-4a88-a5a2-4a329720c73a
        // Removing the four hyphens leaves 32 hex characters.
        uuid = uuid.replace("-", "")
        // Keeps the last 15 characters; for the sample UUID the result is "5a24a329720c73a".
        return uuid.substring(17)
    }

    fun getUserAgent(appName: String): String {
        // Produces "<appName>/<versionName>;Android/<release>;<deviceId>", for example
        // "Shop/2.1.0;Android/13;abc"; a null version name appears as "null".
        return appName + '/'.toString() + getVersionName() + ";Android/" + getDeviceOSVersion() + ";${getDeviceId()}"
    }

    fun getUserAgent(): String {
        // Same format, but the name comes from the application object; the cast throws if
        // getPuPuApplication() returns another type.
        val app = getPuPuApplication() as PuPuApplication
        return app.appName + '/'.toString() + getVersionName() + ";Android/" + getDeviceOSVersion() + ";${getDeviceId()}"
    }

    fun getProcessName(cxt: Context, pid: Int): String? {
        val am = cxt.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list gives null, the same result as finding no matching pid.
        val runningApps = am.runningAppProcesses ?: return null
        for (procInfo in runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName
            }
        }
        return null
    }

    /**
     * 获取设备mac地址
     */
    val macAddress: String
        get() {
            try {
                // Below Android 6.0 the Wi-Fi service is asked first; from 6.0 on, or when that
                // answer is empty, the hardware address of "wlan0" is read.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    val wifiManager = getPuPuApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val wifiInfo = wifiManager.connectionInfo
                    val mac = wifiInfo.macAddress
                    if (!TextUtils.isEmpty(mac)) {
                        return mac
                    }
                }
                val all = Collections.list<NetworkInterface>(NetworkInterface.getNetworkInterfaces())
                for (networkInterface in all) {
                    // Every interface not named wlan0, such as loopback, is skipped.
                    if (!networkInterface.name.equals("wlan0", ignoreCase = true)) {
                        continue
                    }
                    // If wlan0 has no readable hardware address, the search ends with an empty
                    // string.
                    val macBytes = networkInterface.hardwareAddress ?: return ""
                    val builder = StringBuilder()
                    for (b in macBytes) {
                        // The mask stops sign extension, so byte -1 prints as "ff" rather than
                        // "ffffffff". Values below 0x10 are padded to two digits, so 0x0a becomes "0a".
                        builder.append(String.format("%02x", b.toInt() and 0xFF) + ":")
                    }
                    // Removes the trailing colon, so six bytes give "aa:bb:cc:dd:ee:ff", which is
                    // 17 characters.
                    if (builder.isNotEmpty()) {
                        builder.deleteCharAt(builder.length - 1)
                    }
                    return builder.toString()
                }
            } catch (e: Exception) {
                // do nothing
            }

            // Reached when there is no wlan0 or when any step threw.
            return ""
        }

    /**
     * Looks up the getImei method by reflection and invokes it on the given manager. Any failure,
     * including a null result hitting the String cast, is printed and returns null.
     */
    private fun reflexGetIMEI(tm: TelephonyManager?): String? {
        try {
            val method = TelephonyManager::class.java.getMethod("getImei")
            method.isAccessible = true
            return method.invoke(tm) as String
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
