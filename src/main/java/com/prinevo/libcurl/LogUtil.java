package com.prinevo.libcurl;

/**
 * Logging hook whose log method ignores its text, so calls do nothing.
 */
class LogUtil {
    public static void log(String text) {
    }
}
