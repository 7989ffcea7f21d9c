/*
 * Looks up the device's Wi-Fi MAC address and returns it as colon-separated uppercase hex. The one
 * method picks a source by brand. One brand parses a JSON device-info string from a vendor
 * service. Others read WifiManager below API 23 when both permissions are granted, then scan
 * network interfaces for wlan0. Which step fails decides whether the caller gets null, an empty
 * string or the address.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat
import deviceinfo.DeviceInfoService
import java.net.NetworkInterface
import org.json.JSONObject

object DeviceMacAddress {
    /**
     * Returns null when the brand service gives no info or a permission is missing below API 23.
     * Returns an empty string on any exception, a missing hardware address or no wlan0 interface.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getMacAddress3(context: Context):String? {
        try {
            // The brand is lowercased before matching, so any casing of it reaches the same
            // branch.
            when (Build.BRAND.lowercase()) {
                "sunmi" -> {
                    val macAddress = DeviceInfoService.getInstance().getDeviceInfo()
                    if(macAddress !=null) {
                        return try {
                            val jsonObj = JSONObject(macAddress)
                            // JSON without a mac key throws here and yields an empty string rather
                            // than null.
                            jsonObj.getString("mac")
                        } catch (e: Exception) {
                            ""
                        }
                    }
                    return null
                }
                else -> {

                    if (Build.VERSION.SDK_INT < 23) {
                        val hasWifiStatePermission = ContextCompat.checkSelfPermission(
                            context,
                            android.Manifest.permission.ACCESS_WIFI_STATE
                        ) == PackageManager.PERMISSION_GRANTED

                        val hasFineLocationPermission = ContextCompat.checkSelfPermission(
                            context,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED

                        // If both permissions are granted but the reported address is empty,
                        // control falls through to the interface scan.
                        if (hasWifiStatePermission && hasFineLocationPermission) {
                            context.applicationContext.getSystemService(Context.WIFI_SERVICE).run {
                                this as WifiManager
                                val macAddress = this.connectionInfo.macAddress
                                if (macAddress.isNullOrEmpty().not()) {
                                    return macAddress
                                }
                            }
                        } else {
                            return null
                        }

                    }

                    // Fall back to the hardware address of the wlan0 interface
                    for (networkInterface in NetworkInterface.getNetworkInterfaces().toList()) {

                        if (networkInterface.name.equals(
                                "wlan0",
                                ignoreCase = true
                            )
                        ) {
                            // A wlan0 with no hardware address ends the search with an empty
                            // string instead of trying other interfaces.
                            val macBytes = networkInterface.hardwareAddress ?: return ""

                            val res1 = StringBuilder()
                            for (b in macBytes) {
                                // Each byte becomes two uppercase hex digits; for example 0x00,
                                // 0x1A, 0xFF give "00:1A:FF:" before the trailing colon is
                                // removed.
                                res1.append(String.format("%02X:", b))
                            }

                            if (res1.isNotEmpty()) {
                                res1.deleteCharAt(res1.length - 1)
                            }

                            return res1.toString()
                        }
                    }



                }
            }

        } catch (ex: Exception) {
            return ""
        }


        // Reached when no interface is named wlan0.
        return ""
    }

}
