/*
 * Static entry points that start and stop the shared connector and choose the client id it
 * identifies with. safeStart calls initPuPuConnector, which takes the id from the in-memory cache,
 * then from WebSocketConfig, then from the device id, and finally makes a random one, and then
 * calls open. When the sender has no client id, open is put off and the heartbeat interval is
 * remembered; a later setClientId that gives the sender an id performs the pending open. If the id
 * changes while the client is active, setClientId closes and reopens with the current heartbeat
 * interval.
 */
package com.prinevo.websocket.api;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.device2.DeviceInfo2;
import app.device2.HashUtils;
import app.websocket.ApmReporter;
import app.websocket.AppState;
import app.websocket.WebSocketConfig;
import app.braridex.WebSocketHolder;

import config.AppLifecycle;
import config.ConnLogSwitch;

import com.prinevo.websocket.service.CompatPersistentConnService;
import com.prinevo.websocket.service.PuPuPersistentConnService;

import java.util.UUID;

import logging.Log2;

import kotlin.jvm.functions.Function0;

public class PuPuPersistentConnectorAgent {
    public static final String LOG_TAG = "PersistentConn对象代理";
    private static final String mainFile = "sp_ws";
    /**
     * In-memory cache checked first by initPuPuConnector. Cleared by refreshClientId and
     * removeClientId.
     */
    private static String sClientId;
    /**
     * Set when open is put off for lack of a client id, together with sHaltServiceNumber.
     * setClientId performs the pending open while this is true.
     */
    private static boolean sHaltOpen;
    private static Integer sHaltServiceNumber;
    private static Boolean sLogEnable;

    public static class SP_KEY {
        public static final String CLIENT_ID = "clientId";
    }

    public static void close() {
        logString(() -> "close");
        // Pending-open state is cleared so that an id arriving after a stop does not reopen the
        // connection.
        sHaltServiceNumber = null;
        sHaltOpen = false;
        PuPuPersistentConnector.getInstance().close();
    }

    private static String createNewClientId() {
        // A random UUID hashed with md5, so each call yields a fresh id.
        String providerUuid = UUID.randomUUID().toString();
        String md5 = HashUtils.INSTANCE.md5(providerUuid);
        logString(() -> "createNewClientId " + md5);
        return md5;
    }

    public static String getUrl() {
        return AppLifecycle.INSTANCE.getUrl();
    }

    public static PuPuPersistentConnector initPuPuConnector() {
        String cid;
        PuPuPersistentConnector connector = PuPuPersistentConnector.getInstance();
        connector.setQaHeartbeatTimeInterval();
        connector.addPkgListener(PuPuPackageReceiver.getInstance());
        connector.getClient().addStatusListener2(PuPuPackageSender.getInstance());
        if (sClientId != null) {
            logString(() -> "发现 缓存CLIENT_ID " + sClientId);
            cid = sClientId;
        } else {
            // A stored id wins over the device id. A device id found here is cached in sClientId
            // but not written to the store.
            String psID = WebSocketConfig.INSTANCE.getString(SP_KEY.CLIENT_ID, "");
            if (TextUtils.isEmpty(psID)) {
                String did = DeviceInfo2.INSTANCE.getDeviceId(WebSocketHolder.application);
                logString(() -> "取 DeviceUtils 中的 CLIENT_ID " + did);
                if (TextUtils.isEmpty(did)) {
                    // refreshClientId(false) makes an id that is not saved and already calls
                    // setClientId. That is why this branch returns early instead of reaching the
                    // setClientId below.
                    String cid2 = refreshClientId(false);
                    logString(() -> "兜底，决定新建 CLIENT_ID " + cid2);
                    logEString(() -> "注意，注意，DeviceUtils.getDeviceId()为\"\"的情况下, 却试图建立长连接");
                    sClientId = cid2;
                    return connector;
                } else {
                    logString(() -> "最终使用 CLIENT_ID " + did);
                    sClientId = did;
                    cid = did;
                }
            } else {
                logString(() -> "发现 sp 中的 CLIENT_ID " + psID);
                logString(() -> "最终使用 CLIENT_ID " + psID);
                sClientId = psID;
                cid = psID;
            }
        }
        setClientId(cid);
        return connector;
    }

    public static boolean isLogEnable() {
        if (sLogEnable == null) {
            return AppState.INSTANCE.isSupported() && ConnLogSwitch.agentLogEnabled;
        }
        return sLogEnable.booleanValue();
    }

    protected static void logEString(Function0<String> func) {
        if (isLogEnable() && func != null) {
            String msg = func.invoke();
            if (msg != null) {
                Log2.error("PersistentConn对象代理 " + msg);
            }
        }
    }

    protected static void logString(Function0<String> func) {
        if (isLogEnable() && func != null) {
            String msg = func.invoke();
            if (msg != null) {
                Log2.info("PersistentConn对象代理 " + msg);
            }
        }
    }

    public static boolean open(@Nullable Integer heartbeatIntervalSeconds) {
        boolean hadCid = PuPuPackageSender.getInstance().hasClientId();
        // Without a sender id, open only records the request and returns false. setClientId
        // completes it later.
        if (!hadCid) {
            logString(() -> "open halt(no clientId)");
            sHaltOpen = true;
            sHaltServiceNumber = heartbeatIntervalSeconds;
            return false;
        }
        logString(() -> "open");
        return PuPuPersistentConnector.getInstance().open(getUrl(), heartbeatIntervalSeconds);
    }

    public static String refreshClientId() {
        return refreshClientId(true);
    }

    public static String refreshClientId(boolean write2Sp) {
        // The cache is cleared, not replaced, so the next initPuPuConnector reads the store, which
        // holds the new id only when write2Sp is true.
        sClientId = null;
        String cid = createNewClientId();
        if (write2Sp) {
            saveClientId(cid);
        }
        setClientId(cid);
        return cid;
    }

    public static void removeClientId() {
        // The stored id and the cache are both cleared, so the next initPuPuConnector falls
        // through to the device id.
        WebSocketConfig.INSTANCE.putString(SP_KEY.CLIENT_ID, null);
        sClientId = null;
    }

    public static boolean safeStart(int serviceNumber) {
        boolean success;
        try {
            // Once a stop has been requested on CompatPersistentConnService, nothing starts and
            // false is returned.
            if (CompatPersistentConnService.INSTANCE.isStopInvoked()) {
                return false;
            }
            initPuPuConnector();
            if (open(Integer.valueOf(serviceNumber))) {
                success = true;
            } else {
                PuPuPersistentConnService.logString(() -> "open() false");
                success = false;
            }
            // The debugger starts on supported builds whether or not open succeeded.
            if (AppState.INSTANCE.isSupported()) {
                WebSocketHolder.Companion.getDebugger().start();
            }
            return success;
        } catch (Exception e1) {
            // Any failure during start is reported to APM and turned into false.
            ApmReporter.INSTANCE.reportSafeStart(e1);
            return false;
        }
    }

    public static boolean safeStop() {
        try {
            close();
            return true;
        } catch (Exception e1) {
            ApmReporter.INSTANCE.reportSafeStop(e1);
            return false;
        }
    }

    private static void saveClientId(String id) {
        WebSocketConfig.INSTANCE.putString(SP_KEY.CLIENT_ID, id);
    }

    protected static void setClientId(String cid) {
        logString(() -> "setClientId " + cid);
        if (sHaltOpen) {
            PuPuPackageSender.getInstance().setClientId(cid);
            boolean hadCid = PuPuPackageSender.getInstance().hasClientId();
            // If the sender still reports no id, the open stays pending.
            if (hadCid) {
                logString(() -> "setClientId->open " + cid);
                try {
                    sHaltOpen = false;
                    PuPuPersistentConnector.getInstance().open(getUrl(), sHaltServiceNumber);
                    sHaltServiceNumber = null;
                    return;
                } catch (Exception e1) {
                    // On failure the pending flag is restored, and sHaltServiceNumber is still
                    // held, so a later setClientId retries the open.
                    sHaltOpen = true;
                    return;
                }
            }
            logString(() -> "setClientId??? still not found client id");
        } else if (PuPuPersistentConnector.getInstance().getClient().isActive()) {
            // The sender's return value says whether the id changed enough to need a reconnect.
            // The heartbeat interval is read before close so the reopen keeps it.
            boolean need = PuPuPackageSender.getInstance().setClientId(cid);
            if (need) {
                logString(() -> "setClientId-> need re-open " + cid);
                try {
                    Integer hb = PuPuPersistentConnector.getInstance().getClient().getHeartBeatInterval();
                    PuPuPersistentConnector.getInstance().close();
                    PuPuPersistentConnector.getInstance().open(getUrl(), hb);
                    return;
                } catch (Exception e1) {
                    return;
                }
            }
            logString(() -> "setClientId->no need re-open " + cid);
        } else {
            logString(() -> "先存到Sender " + cid);
            // The connection is not active, so the id is only stored in the sender, ready for the
            // next open.
            PuPuPackageSender.getInstance().setClientId(cid);
        }
    }

    public static void setLogEnable(boolean logEnable) {
        sLogEnable = Boolean.valueOf(logEnable);
    }
}
