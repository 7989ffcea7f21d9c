/*
 * Resolves a device serial number by trying a brand-specific reader first, then falling back to a
 * secure setting and Build properties. getSerialNumber looks up a reader by lowercased brand and
 * ignores its exceptions. It consults getSettingsSerialNumber only when the result is null or
 * "unknown" and a context exists. An empty string from a reader is returned as is, and a final
 * "unknown" in any case becomes null.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.device.DeviceManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.seuic.misc.Misc
import deviceinfo.DeviceInfoService
import java.lang.reflect.Method
import org.json.JSONObject

object SerialNumber {


    /**
     * For example, a brand with no map entry gets null from the lookup, so the settings path runs;
     * if that yields "Unknown", the caller gets null.
     */
    fun getSerialNumber(context: Context?): String? {
        var serialNumber:String? = null
        try {
            serialNumber = readersByVendor[Build.BRAND.lowercase()]?.invoke(context)
        } catch (ex: Exception) {}
        if(serialNumber == null || serialNumber.lowercase() == "unknown"){
            if(context !=null) {
                try {
                    serialNumber = getSettingsSerialNumber(context)
                }catch (ex: Exception){}
            }
        }
        if(serialNumber?.lowercase() == "unknown"){
            serialNumber = null
        }
        return serialNumber
    }
    /**
     * Prefers a non-empty secure setting under a fixed key. Otherwise it uses Build.SERIAL below
     * API 26, and Build.getSerial() on API 26 to 28 only with READ_PHONE_STATE, giving null
     * without it. It returns an empty string above API 28 or on any exception.
     */
    @SuppressLint("MissingPermission")
    fun getSettingsSerialNumber(context: Context): String? {
        try{
            var androidId = Settings.Secure.getString(context.contentResolver, "PP_SN")
            if(androidId.isNullOrEmpty().not()) return androidId
        }catch (ex: Exception){

        }

        return try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                @Suppress("DEPRECATION")
                Build.SERIAL;

            }
            else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                val hasPhoneStatePermission = ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
                if (hasPhoneStatePermission) {
                    Build.getSerial() ?: ""
                } else {

                    null
                }
            } else {
                ""
            }
        }catch (ex: Exception){
            ""
        }
    }
    /**
     * Keys must be lowercase to match the lookup, and each reader receives the nullable context
     * passed to getSerialNumber.
     */
    private val readersByVendor = hashMapOf<String, (context: Context?) -> String?>(
        "autoid" to SerialNumber::getAutoIdSerialNumber,
        "seuic" to SerialNumber::getSequicSerialNumber,
        "qcom" to SerialNumber::getQcomSerialNumber,
        "sunmi" to SerialNumber::getSunmiSerialNumber,
        "urovo" to SerialNumber::getUrovoSerialNumber,
        "ygf" to SerialNumber::getYGFSerialNumber,
        "honeywell" to SerialNumber::getHoneywellSerialNumber
    )
    /**
     * Reads the serial from Misc and turns any exception into null; the other two readers that
     * call Misc().sn behave the same way.
     */
    fun getAutoIdSerialNumber(context: Context?): String? {
        return try {
            Misc().sn

        } catch (ex: Exception) {
           null
        }
    }
    fun getUrovoSerialNumber(context: Context?): String? {
        return try {
            DeviceManager().deviceId
        } catch (ex: Exception) {
            null
        }
    }
    fun getSunmiSerialNumber(context: Context?): String? {


        return try {
            val res=  DeviceInfoService.getInstance().getDeviceInfo()
            if(res  !=null)
                // Missing info gives null, but a parse failure or a missing sn key gives an empty
                // string, which getSerialNumber does not replace.
                JSONObject(res).getString("sn")
            else
                null
        } catch (ex: Exception) {
            ""
        }
    }

    fun getSequicSerialNumber(context: Context?): String? {
        return try {
            Misc().sn
        } catch (ex: Exception) {
            null
        }
    }

    fun getQcomSerialNumber(context: Context?): String? {
        return try {
            Misc().sn
        } catch (ex: Exception) {
            null
        }
    }
    /**
     * Uses the same API split as the settings path but without a permission check, and returns
     * null above API 28 or on failure.
     */
    @SuppressLint("MissingPermission")
    fun getYGFSerialNumber(context: Context?): String? {
        return try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                @Suppress("DEPRECATION")
                Build.SERIAL;

            }
            else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                Build.getSerial()
            } else {
                null
            }
        } catch (ex: Exception) {
            null
        }
    }
    @SuppressLint("MissingPermission")
    fun getHoneywellSerialNumber(context: Context?): String? {
        return try {

            // Above API 24 it reads Build.SERIAL; at 24 or below it reads the ro.serialno system
            // property through reflection.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                Build.SERIAL
            } else {
                @SuppressLint("PrivateApi")
                val c: Class<*> = Class.forName("android.os.SystemProperties")
                val get: Method = c.getMethod("get", String::class.java)
                // get is a static method, so the class object passed as the receiver is ignored.
                get.invoke(c, "ro.serialno") as String
            }
        } catch (ex: Exception) {
            null
        }
    }
}
