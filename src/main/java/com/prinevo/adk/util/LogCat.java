package com.prinevo.adk.util;

import j2.e_2;

@Deprecated
public class LogCat {
    /**
     * False by default, so every method here is a no-op until openLog(true) is called.
     */
    private static boolean IS_DEBUG;

    private LogCat() {

    }

    public static void d(Object object) {
        if (!IS_DEBUG) return;
        e_2.a(object);
    }

    public static void d(String message, Object... args) {
        if (!IS_DEBUG) return;
        e_2.b(message, args);
    }

    public static void e(String message, Object... args) {
        if (!IS_DEBUG) return;
        e_2.d(null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        if (!IS_DEBUG) return;
        e_2.d(throwable, message, args);
    }

    public static void i(String message, Object... args) {
        if (!IS_DEBUG) return;
        e_2.e(message, args);
    }

    public static void json(String json) {
        if (!IS_DEBUG) return;
        e_2.f(json);
    }

    public static void openLog(boolean isOpen) {
        IS_DEBUG = isOpen;
    }

    /**
     * out and xml both forward to e_2.j.
     */
    public static void out(String str) {
        if (!IS_DEBUG) return;
        e_2.j(str);
    }

    public static void v(String message, Object... args) {
        if (!IS_DEBUG) return;
        e_2.g(message, args);
    }

    public static void w(String message, Object... args) {
        if (!IS_DEBUG) return;
        e_2.h(message, args);
    }

    public static void wtf(String message, Object... args) {
        if (!IS_DEBUG) return;
        e_2.i(message, args);
    }

    public static void xml(String xml) {
        if (!IS_DEBUG) return;
        e_2.j(xml);
    }
}
