/*
 * Collects device identifiers and hardware facts and caches each one in this object after its
 * first read. The persistent device ID comes from DeviceIdProvider, which checks a system setting,
 * then app preferences, and otherwise generates an MD5 hex ID. That ID is seeded from the Android
 * ID plus brand and model, else the Wi-Fi MAC, else a random UUID, and is written back to both
 * stores. Until setEnabled(true) is called, the Android ID, MAC, device ID and OS brand getters
 * return an empty string or -1 and read nothing. The OS brand flag is also kept in
 * MmkvInitializer's storage, so later runs reuse it.
 */
package app.device2

import android.content.Context
import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import java.net.NetworkInterface
import java.util.Collections
import java.util.UUID

/**
 * 功能描述：获取生产ID
 */
object DeviceInfo2 {
    /**
     * Stays null until getAndroidId runs while enabled; after that it holds the ID or an empty
     * string, so a failed read is never retried.
     */
    private var androidId: String? = null
    /**
     * Volatile so that the unlocked null check in the double-checked getters sees a value another
     * thread wrote under the lock.
     */
    @Volatile
    private var cachedStorageInfo: Int? = null
    @Volatile
    private var cachedSerial: String? = null
    @Volatile
    private var cachedCarrier: String? = null
    @Volatile
    private var cachedCpuInfo: Int? = null
    @Volatile
    private var cachedBatteryInfo: Int? = null
    @Volatile
    private var cachedTotalBytes: Long? = null
    /**
     * Like androidId: readMacAddress returns an empty string rather than null, so an empty result
     * is cached and not read again.
     */
    private var macAddress: String? = null
    private var isHuaweiCache: Boolean? = null
    /**
     * -1 means not yet known; once stored or detected it holds 1 or 0.
     */
    private var harmonyFlag = -1
    /**
     * False by default, so the gated getters return empty values until setEnabled(true) is called.
     */
    private var enabled = false
    /**
     * Guards only the storage info cache.
     */
    private val memoryLock = Any()
    /**
     * Shared by the carrier, CPU and battery caches, so the first reads of those three wait on
     * each other.
     */
    private val intLock = Any()
    private val harmonyLock = Any()
    private val huaweiLock = Any()

    /**
     * Resolves the ID once and keeps it in cachedId, looking in the system setting first, then the
     * PS_DEVICE_DATA preference, then generating a new one.
     */
    object DeviceIdProvider {

        @Volatile
        private var cachedId: String? = null

        fun getDeviceId(context: Context): String {
            // The empty default means a failed generation yields an empty string rather than null.
            return getOrCreateDeviceId(context, "")
        }

        fun getOrCreateDeviceId(context: Context, defaultId: String): String {
            // Lock-free fast path; it is checked again inside the lock so that two racing first
            // callers resolve the ID only once.
            cachedId?.let { return it }
            synchronized("") {
                cachedId?.let { return it }
                try {
                    val sidS = try {
                        // Any exception from this read counts as no stored value, and lookup moves
                        // on to the preferences.
                        Settings.System.getString(context.contentResolver, "pp_mall_device_id")
                    } catch (_: Exception) {
                        null
                    }
                    if (!sidS.isNullOrEmpty()) {
                        cachedId = sidS
                    } else {
                        val sp: SharedPreferences = context.getSharedPreferences("PS_DEVICE_DATA", Context.MODE_PRIVATE)
                        val pid = sp.getString("device_id", null)
                        if (pid.isNullOrEmpty()) {
                            val random = generateId(context)
                            // A new ID goes to both stores so later launches find the same value,
                            // starting with the setting lookup.
                            saveToSettings(context, random)
                            saveToPrefs(context, random)
                            cachedId = random
                        } else {
                            cachedId = pid
                        }
                    }
                } catch (_: Exception) {
                    // Runs when the lookup above threw; it generates and stores a fresh ID, and
                    // any further failure is ignored so the method still returns.
                    try {
                        val random = generateId(context)
                        saveToSettings(context, random)
                        saveToPrefs(context, random)
                        cachedId = random
                    } catch (_: Exception) {
                    }
                }
                // cachedId can still be null here when md5 returned null or generation threw; the
                // caller's default is then returned and the next call tries again.
                return cachedId ?: defaultId
            }
        }

        // Seed order is Android ID + BRAND + MODEL, else the MAC, else a random UUID. While
        // DeviceInfo2 is disabled both getters return empty, so the seed is always a UUID and the
        // ID is random. Returns null only when md5 fails.
        private fun generateId(context: Context): String? {
            val buffer = StringBuffer()
            val androidID = getAndroidId(context)
            if (androidID.isNotEmpty()) {
                buffer.append(androidID)
                    .append(Build.BRAND)
                    .append(Build.MODEL)
            } else {
                val macAddress = getMacAddress4(context)
                if (macAddress.isNotEmpty()) buffer.append(macAddress)
            }
            // The buffer is empty here only when neither the Android ID nor the MAC gave anything.
            if (buffer.isEmpty()) {
                buffer.append(UUID.randomUUID().toString())
            }
            return HashUtils.md5(buffer.toString())
        }

        private fun saveToPrefs(context: Context, id: String?) {
            try {
                val sp: SharedPreferences = context.getSharedPreferences("PS_DEVICE_DATA", Context.MODE_PRIVATE)
                // apply() writes asynchronously; the caller already holds the value in cachedId,
                // so nothing waits on disk.
                sp.edit().putString("device_id", id).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun saveToSettings(context: Context, id: String?) {
            try {
                // If the system refuses this write, the failure is only printed and the preference
                // copy remains the source on later launches.
                Settings.System.putString(context.contentResolver, "pp_mall_device_id", id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled

    /**
     * Returns empty while disabled, without touching either store.
     */
    fun getDeviceId(context: Context): String {
        if (!isEnabled()) return ""
        return DeviceIdProvider.getDeviceId(context)
    }

    fun getStorageInfo(context: Context): Int {
        if (cachedStorageInfo == null) {
            synchronized(memoryLock) {
                // If the probe yields null nothing is cached, -1 is returned, and the next call
                // probes again.
                if (cachedStorageInfo == null) cachedStorageInfo = DeviceProbe.storageInfo(context)
            }
        }
        return cachedStorageInfo ?: -1
    }

    fun getSerial(): String {
        // Not locked, so concurrent first calls may each probe; "unknown" is returned while the
        // probe gives null.
        if (cachedSerial == null) cachedSerial = DeviceProbe.serial()
        return cachedSerial ?: "unknown"
    }

    fun getCarrier(): String {
        if (cachedCarrier == null) {
            synchronized(intLock) {
                if (cachedCarrier == null) {
                    // A null probe result is stored as an empty string, so the probe runs once and
                    // callers then see "" for a missing carrier.
                    cachedCarrier = DeviceProbe.carrier() ?: ""
                }
            }
        }
        return cachedCarrier ?: "unknown"
    }

    fun getCpuInfo(): Int {
        if (cachedCpuInfo == null) {
            synchronized(intLock) {
                if (cachedCpuInfo == null) cachedCpuInfo = DeviceProbe.cpuInfo()
            }
        }
        return cachedCpuInfo ?: -1
    }

    fun getBatteryInfo(): Int {
        if (cachedBatteryInfo == null) {
            synchronized(intLock) {
                if (cachedBatteryInfo == null) cachedBatteryInfo = DeviceProbe.batteryInfo()
            }
        }
        return cachedBatteryInfo ?: -1
    }

    fun getTotalBytes(context: Context?): Long {
        // A null context returns 0 without probing or caching.
        if (context == null) return 0
        if (cachedTotalBytes == null) cachedTotalBytes = DeviceProbe.totalBytes(context)
        return cachedTotalBytes ?: 0L
    }

    fun getMacAddress4(context: Context): String {
        if (!isEnabled()) return ""
        if (macAddress == null) {
            macAddress = readMacAddress(context)
        }
        return macAddress ?: ""
    }

    fun getAndroidId(context: Context): String {
        if (!isEnabled()) return ""
        if (androidId == null) {
            androidId = readAndroidId(context)
        }
        return androidId ?: ""
    }

    private fun readAndroidId(context: Context): String {
        return try {
            val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // An empty ID and one fixed value are both treated as no ID, which makes generateId
            // fall back to the MAC.
            if (id.isNullOrEmpty() || "9774d56d682e549c" == id) {
                ""
            } else {
                id
            }
        } catch (e: Exception) {
            ""
        }
    }

    private fun readMacAddress(context: Context): String {
        try {
            val macAddress: String
            // Below API 23 the MAC is taken from WifiManager's connection info; from API 23 on it
            // is read from the wlan0 network interface.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.getConnectionInfo()
                macAddress = wifiInfo.getMacAddress()
            } else {
                var address = ""
                val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (netInterface in interfaces) {
                    // The interface name is matched case-insensitively; if no interface matches,
                    // address stays empty.
                    if (netInterface.name.equals("wlan0", true)) {
                        // An interface with no hardware address ends the whole read with an empty
                        // string.
                        val addrBytes = netInterface.hardwareAddress ?: return ""
                        val macAddrSb = StringBuilder()
                        for (b in addrBytes) {
                            // Bytes print as two-digit lower-case hex, so 0x00, 0x90, 0x4C gives
                            // "00:90:4c", which is the form the filter below matches.
                            macAddrSb.append(String.format("%02x:", b.toInt() and 0xFF))
                        }
                        if (macAddrSb.isNotEmpty()) {
                            // Removes the trailing colon the loop leaves, so six bytes give 17
                            // characters.
                            macAddrSb.deleteCharAt(macAddrSb.length - 1)
                        }
                        address = macAddrSb.toString()
                    }
                }
                macAddress = address
            }
            // These four fixed addresses are returned as empty, the same as no address.
            return if ("02:00:00:00:00:02" == macAddress || "02:00:00:00:00:00" == macAddress || "00:00:00:00:00:00" == macAddress
                    || "00:90:4c:11:22:33" == macAddress) {
                ""
            } else {
                macAddress
            }
        } catch (e: Exception) {
            // Any exception during the read gives an empty string.
            return ""
        }
    }

    fun isHuawei(): Boolean {
        if (isHuaweiCache == null) {
            synchronized(huaweiLock) {
                if (isHuaweiCache == null) {
                    // Compares Build.BRAND against two names and Build.MANUFACTURER against one,
                    // ignoring case; computed once under huaweiLock.
                    isHuaweiCache = "huawei".equals(Build.BRAND, true) ||
                            "honor".equals(Build.BRAND, true) ||
                            "huawei".equals(Build.MANUFACTURER, true)
                }
            }
        }
        return isHuaweiCache ?: false
    }

    //是否为鸿蒙系统
    fun isHarmony(context: Context?): Int {
        // Returns -1 while disabled, the same value as unknown.
        if (!isEnabled()) return -1
        // Lock-free fast path once the flag is known; it is checked again under the lock.
        if (harmonyFlag != -1) return harmonyFlag
        synchronized(harmonyLock) {
            if (harmonyFlag != -1) return harmonyFlag
            // A value stored by an earlier run is reused, so detection is skipped.
            harmonyFlag = MmkvInitializer.getStorage().getInt("DeviceUtils", "is_harmony", -1)
            if (harmonyFlag != -1) return harmonyFlag
            // With a null context nothing is detected or stored and -1 is returned, so a later
            // call with a context still detects.
            if (context != null) {
                harmonyFlag = detectHarmony(context)
                MmkvInitializer.getStorage().putInt("DeviceUtils", "is_harmony", harmonyFlag)
            }
            return harmonyFlag
        }
    }

    /**
     * @param context 上下文
     * @return 是否为鸿蒙
     */
    private fun detectHarmony(context: Context): Int {
        var isHideInfo = 0
        try {
            val res = context.resources
            // getIdentifier returns 0 when the framework has no config_os_brand string, which
            // leaves the result 0.
            val resourceId = res?.getIdentifier("config_os_brand", "string", "android") ?: 0
            if (resourceId != 0) {
                // The result is 1 only when the string equals "harmony" exactly, case included.
                isHideInfo = if (context.getString(resourceId) == "harmony") 1 else 0
            }
        } catch (e: Exception) {
            isHideInfo = 0
        }
        return isHideInfo
    }
}
