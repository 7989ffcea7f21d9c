package com.prinevo.libcurl;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Head of the diagnosis log: when it ran, on which device and system, and the app's version.
 */
class MessageFormatter {
    static String formatHeader(Context context, String appVersion) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return "时间: " + time + "\n"
                + "设备: " + Build.BRAND + " " + Build.MODEL + "\n"
                + "系统: Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "应用: " + context.getPackageName() + " " + appVersion + "\n\n";
    }
}
