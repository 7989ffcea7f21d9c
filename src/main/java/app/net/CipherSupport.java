/*
 * Reports whether an AES/ECB/PKCS5Padding Cipher can be obtained on this device. The first real
 * probe is cached in a static field, and in debug builds a non-null debugSupportOverride takes the
 * cached value's place.
 */
package app.net;

import com.prinevo.infra.apm.APM;

import javax.crypto.Cipher;

/**
 * 该类使用 AES检测支持类
 * 用来检测设备是否支持AES加密相关的Cipher类
 */

public class CipherSupport {

    private static Boolean cachedSupport;

    public static Boolean debugSupportOverride = null;

    private static boolean checkCipherSupport() {
        try {
            return Cipher.getInstance("AES/ECB/PKCS5Padding") != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isCipherSupported() {
        Boolean supported;
        // In debug builds the override is returned without any probe; outside debug it is ignored.
        if (APM.mainConfig.isDebug() && debugSupportOverride != null) {
            supported = debugSupportOverride;
        } else {
            supported = cachedSupport;
        }
        if (supported == null) {
            // The probe runs only while the chosen value is null, and its result is stored for
            // later calls.
            cachedSupport = supported = checkCipherSupport();
        }
        return supported;
    }
}
