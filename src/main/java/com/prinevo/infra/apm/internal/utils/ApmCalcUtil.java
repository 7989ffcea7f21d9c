/*
 * Converts a byte count to decimal gigabytes, rounded to two places.
 */
package com.prinevo.infra.apm.internal.utils;

public final class ApmCalcUtil {

    public static final ApmCalcUtil INSTANCE = new ApmCalcUtil();

    private ApmCalcUtil() {
    }

    public final double formatFileSize2GB(long size) {
        // Uses powers of 1000, not 1024: 1,500,000,000 bytes gives 1.5.
        return ApmCalcUtilKt.keepTwoDecimals(((double) size) / (1000 * 1000 * 1000));
    }

}
