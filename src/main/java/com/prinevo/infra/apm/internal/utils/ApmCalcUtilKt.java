/*
 * Static helpers that convert kilobytes to megabytes and round doubles to two decimals.
 */
package com.prinevo.infra.apm.internal.utils;

import java.math.BigDecimal;

public final class ApmCalcUtilKt {

    public static final double kbToMb(int kb) {
        // Binary megabytes: 1536 KB gives 1.5.
        double mb = kb / 1024d;
        return keepTwoDecimals(mb);
    }

    public static final double keepTwoDecimals(double value) {
        // Rounds half-up at the second decimal, working from the exact binary value of the double.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
