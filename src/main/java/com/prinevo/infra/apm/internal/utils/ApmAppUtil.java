/*
 * Answers questions about architecture: whether the device ABIs are compatible with 64-bit, and
 * whether this process runs as 64-bit, with the second answer cached.
 */
package com.prinevo.infra.apm.internal.utils;

import android.os.Build;

public final class ApmAppUtil {

    public static final ApmAppUtil INSTANCE = new ApmAppUtil();

    private ApmAppUtil() {
    }

    public final boolean isAbiCompatibleWith64() {
        return AppAbiUtil.INSTANCE.isAbiCompatibleWith64(DeviceUtil.INSTANCE.getABIs());
    }

    private static volatile Boolean sIsProcess64Bit;

    public final boolean isProcess64Bit() {
        if (sIsProcess64Bit == null) {
            // Process.is64Bit exists only from API 23 (M); the short-circuit avoids calling it on
            // older releases, where the result is false.
            ApmAppUtil.sIsProcess64Bit = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && android.os.Process.is64Bit();
        }
        // The field was set just above, so the null fallback only guards the Boolean unboxing.
        return sIsProcess64Bit != null ? sIsProcess64Bit : false;
    }

}
