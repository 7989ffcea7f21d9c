package com.prinevo.adkx.ext;

public final class NumberExKt {

    /**
     * Treats 0 as unset: zeroToDefault(0, 5) gives 5, zeroToDefault(3, 5) gives 3, and negatives
     * pass through.
     */
    public static final int zeroToDefault(int i, int defaultNumber) {
        return i == 0 ? defaultNumber : i;
    }
}
