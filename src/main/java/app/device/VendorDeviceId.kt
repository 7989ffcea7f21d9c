/*
 * Finds a hardware identifier for the device, trying a brand-specific reader first and IMEI
 * lookups second. getVendorId picks a reader from vendorReaders by lowercase Build.BRAND and
 * accepts its result unless it is null or "unknown"; otherwise it falls back to getImei. getImei
 * checks a secure setting, then the READ_PHONE_STATE permission, then TelephonyManager according
 * to the API level. Failures are caught and turned into null or an empty string rather than
 * thrown.
 */
@file:JvmName("VendorDeviceId")

package app.device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.config.ConfigManager
import org.json.JSONObject

/** Vendor-specific device identifier readers, keyed by lowercase brand. */
private val vendorReaders = hashMapOf<String, (Context) -> String?>(
    "seuic" to ::getSeuic,
    "sunmi" to ::getSunmiImei
)

fun getVendorId(context: Context): String? {
    var result: String? = null
    try {
        val brand = Build.BRAND.lowercase()
        val reader = vendorReaders[brand]
        result = reader?.invoke(context)
    } catch (_: Exception) {}

    // An empty string from a reader passes this check and is returned as is.
    if (result != null && result.lowercase() != "unknown") {
        return result
    }

    try {
        result = getImei(context)
    } catch (_: Exception) {}

    return result
}

@SuppressLint("MissingPermission", "HardwareIds")
fun getImei(context: Context): String? {
    try {
        // A non-empty value in this secure setting is returned before any permission check.
        val imei = Settings.Secure.getString(context.contentResolver, "PP_IMEI")
        if (imei.isNullOrEmpty()) {
            // continue
        } else {
            return imei
        }
    } catch (_: Exception) {}

    try {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the result is null, while failures further on give an empty
            // string.
            return null
        }

        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var imei: String? = ""

        when {
            // Below API 26 the getImei method is looked up by reflection first, then the per-slot
            // device IDs are read.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> {
                imei = getImeiReflective(tm)
                if (imei.isNullOrEmpty()) {
                    imei = getDeviceIdFromSlots(tm)
                }
            }
            // API 26 to 28 read imei directly; API 29 and above always end with an empty string
            // here.
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> {
                imei = tm.imei
            }
            else -> {
                imei = ""
            }
        }

        return if (imei.isNullOrEmpty() || imei.lowercase() == "unknown") "" else imei
    } catch (_: Exception) {
        return ""
    }
}

@SuppressLint("MissingPermission", "HardwareIds")
private fun getDeviceIdFromSlots(tm: TelephonyManager): String? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        for (slot in 0..1) {
            try {
                val id = tm.getDeviceId(slot)
                // Only IDs of at least 15 characters from slot 0 or 1 are accepted; otherwise the
                // single deviceId property is read.
                if (id != null && id.length >= 15) return id
            } catch (_: Exception) {}
        }
    }
    return try {
        tm.deviceId
    } catch (_: Exception) {
        null
    }
}

@SuppressLint("MissingPermission")
fun getSeuic(context: Context): String? {
    return try {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Below API 26 this reader gives null, so getVendorId falls back to getImei.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.imei else null
    } catch (_: Exception) {
        null
    }
}

fun getSunmiImei(context: Context?): String? {
    var result: String? = ""
    try {
        val config = ConfigManager.getInstance().getConfig()
        if (config != null) {
            val jsonObj = JSONObject(config)
            // getString throws when the key is missing, and the catch then leaves the initial
            // empty string as the result.
            result = jsonObj.getString("imei")
        } else {
            return null
        }
    } catch (e: Exception) {
        // ignore
    }
    return result
}

private fun getImeiReflective(tm: TelephonyManager): String? {
    return try {
        val method = TelephonyManager::class.java.getMethod("getImei")
        method.isAccessible = true
        method.invoke(tm) as String?
    } catch (_: Exception) {
        null
    }
}
