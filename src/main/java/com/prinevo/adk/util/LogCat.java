/*
 * Gate in front of the Logger library: each method returns at once unless openLog(true) has set
 * the shared static flag. That flag starts false, so nothing is logged until the app opts in.
 */
package com.prinevo.adk.util;

import com.orhanobut.logger.Logger;

@Deprecated
public class LogCat {
    /**
     * Shared by every method; only openLog writes it.
     */
    private static boolean IS_DEBUG;

    private LogCat() {

    }

    public static void d(Object object) {
        if (!IS_DEBUG) return;
        Logger.d(object);
    }

    public static void d(String message, Object... args) {
        if (!IS_DEBUG) return;
        Logger.d(message, args);
    }

    public static void e(String message, Object... args) {
        if (!IS_DEBUG) return;
        // Passes a null Throwable so message-only errors reach the same Logger.e overload as the
        // throwable variant.
        Logger.e(null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        if (!IS_DEBUG) return;
        Logger.e(throwable, message, args);
    }

    public static void i(String message, Object... args) {
        if (!IS_DEBUG) return;
        Logger.i(message, args);
    }

    public static void json(String json) {
        if (!IS_DEBUG) return;
        Logger.json(json);
    }

    public static void openLog(boolean isOpen) {
        IS_DEBUG = isOpen;
    }

    /**
     * out and xml both forward to Logger.xml.
     */
    public static void out(String str) {
        if (!IS_DEBUG) return;
        Logger.xml(str);
    }

    public static void v(String message, Object... args) {
        if (!IS_DEBUG) return;
        Logger.v(message, args);
    }

    public static void w(String message, Object... args) {
        if (!IS_DEBUG) return;
        Logger.w(message, args);
    }

    public static void wtf(String message, Object... args) {
        if (!IS_DEBUG) return;
        Logger.wtf(message, args);
    }

    public static void xml(String xml) {
        if (!IS_DEBUG) return;
        Logger.xml(xml);
    }
}
