package com.prinevo.adk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prinevo.adkx.app.PuPuApplication;

/**
 * Short toasts over the application context, shown on the main thread whatever thread asks.
 */
public class ToastUtil {

    public static void show(String text) {
        if (text == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(PuPuApplication.pupuApplicationContext, text, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        show(PuPuApplication.pupuApplicationContext.getString(resId));
    }
}
