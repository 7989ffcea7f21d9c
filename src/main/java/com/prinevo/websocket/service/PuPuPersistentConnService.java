package com.prinevo.websocket.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prinevo.websocket.api.PuPuPersistentConnectorAgent;

import kotlin.jvm.functions.Function0;

import logging.Log2;

/**
 * Holds the long connection while the app is in the foreground: each start opens it under the
 * service number it is given and reports the result; destroying the service closes it.
 */
public class PuPuPersistentConnService extends Service {
    public static final String keyServiceNumber = "keyServiceNumber";
    private Integer serviceNumber;

    public static void logString(Function0<String> func) {
        if (PuPuPersistentConnectorAgent.isLogEnable() && func != null) {
            Log2.info("PuPuPersistentConnService " + func.invoke());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceNumber = intent == null ? null : intent.getIntExtra(keyServiceNumber, 0);
        boolean ok = serviceNumber != null && PuPuPersistentConnectorAgent.safeStart(serviceNumber);
        CompatPersistentConnService.INSTANCE.notifyStartResult(serviceNumber, ok);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        PuPuPersistentConnectorAgent.safeStop();
        CompatPersistentConnService.INSTANCE.notifyDestroy(serviceNumber);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
