/*
 * Reads three hardware identifiers as strings: the IMEI, the Wi-Fi MAC address and the serial
 * number. Each public helper catches any exception, logs it under the "AppTool" tag and returns an
 * empty string in place of null, so callers never get null. getImei is the only path that uses the
 * private reflective helper, and it reads nothing unless phone-state permission is granted.
 */
package app.garrania;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 该类提供了 获取设备额外信息的功能
 * 这个类提供了一部分 额外有用的设备信息给flutter Dart层使用 弥补Flutter侧信息的不足
 *
 */

class DeviceInfo2 {

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String permission = "android.permission.READ_PHONE_STATE";
            int res = ContextCompat.checkSelfPermission(context, permission);
            // Without READ_PHONE_STATE no lookup is tried and the result stays "".
            if (res == PackageManager.PERMISSION_GRANTED) {
                // API 28 and above call getImei directly; lower levels reach it through
                // getImeiLegacy, which returns "" when the reflective lookup fails.
                if (Build.VERSION.SDK_INT >= 28) {
                    imei = telephonyManager.getImei();
                } else {
                    imei = getImeiLegacy(telephonyManager);
                }
                // A null or empty result from either path falls back to getDeviceId.
                if (TextUtils.isEmpty(imei)) {
                    imei = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            Log.e("AppTool", e.getMessage(), e);
        }
        return imei != null ? imei : "";
    }

    public static String getMacAddress2(Context context) {
        String macAddress = "";
        try {
            // Below API 23 the MAC reported by WifiManager is tried first; on newer levels, or
            // when it is empty, the wlan0 network interface is scanned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                macAddress = wi.getMacAddress();
                if (!TextUtils.isEmpty(macAddress)) {
                    return macAddress;
                }
            }
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                //wlan0 网络接口
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    // A wlan0 interface without a hardware address ends the search with "" instead
                    // of checking other interfaces.
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon; Formatter prints
                        // a negative Byte as its unsigned value, so bytes {0x0A, 0xFF} give
                        // "0A:FF:".
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        // Drops the trailing colon, turning "0A:FF:" into "0A:FF"; an empty
                        // address stays "".
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            Log.e("AppTool", e.getMessage(), e);
        }
        // Reached when no wlan0 interface exists or an exception was caught, returning the pre-M
        // WifiManager value or "".
        return macAddress != null ? macAddress : "";
    }

    @SuppressLint("MissingPermission")
    public static String getSerialNumber(Context ctx) {
        String serial = "";
        try {
            // Build.getSerial is used only on API 26+ with phone-state permission; otherwise the
            // ro.serialno system property is read by reflection on SystemProperties.get.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                serial = Build.getSerial();
            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception e) {
            Log.e("AppTool", e.getMessage(), e);
        }
        return serial != null ? serial : "";
    }


    /**
     * Looks up TelephonyManager.getImei by reflection and invokes it on tm; a missing method, a
     * denied permission or any other failure is logged and yields "".
     */
    private static String getImeiLegacy(TelephonyManager tm) {
        String imei = "";
        try {
            Method method = TelephonyManager.class.getMethod("getImei");
            method.setAccessible(true);
            imei = (String) method.invoke(tm);
        } catch (Exception e) {
            Log.e("AppTool", e.getMessage(), e);
        }
        return imei != null ? imei : "";
    }
}
