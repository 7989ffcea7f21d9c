/*
 * Wraps one persistent-connection client and its reconnect daemon in a singleton that is created
 * on first use. Incoming JSON frames reach MyPkgListener, which reads the type once and then
 * decodes the whole frame again as a data package or an ack. Data packages are acknowledged when
 * asked and passed to weakly held package listeners. Status changes pass through MyStatusListener,
 * which resets the outgoing message id counter when a new connection attempt starts, then forwards
 * the change to registered status listeners. open attaches both internal listeners, so it must run
 * before any frames or status events are handled.
 */
package com.prinevo.websocket.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connection.DaemonConfig;
import app.connection.ConnectionStatus;
import app.connection.HeartBeatConfig;
import app.connection.PackageListener;
import app.connection.PersistentConnClient;
import app.connection.PersistentConnDaemon;
import app.connection.StatusListener;

import app.websocket.AppState;

import config.AppLifecycle;
import config.ConnLogSwitch;

import com.prinevo.websocket.api.pkg.basic.AbstractPuPuDataPackage;
import com.prinevo.websocket.api.pkg.basic.PuPuAckPackage;
import com.prinevo.websocket.api.pkg.basic.PuPuWebSocketPackage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.Log2;

import com.prinevo.infra.apm.internal.utils.JsonUtil;

import kotlin.jvm.functions.Function0;

public class PuPuPersistentConnector {
    public static final String LOG_TAG = "默认PersistentConn对象";
    /**
     * Null means no override: logging then follows AppState and ConnLogSwitch on every check.
     * After setLogEnable, the fixed value is used instead.
     */
    private static Boolean sLogEnable;
    @NonNull
    private final PersistentConnClient mClient;
    @NonNull
    private final PersistentConnDaemon mDaemon;
    @Nullable
    protected List<WeakReference<PuPuPackageListener>> mPkgMsgListener;
    private MyPkgListener mPkgListener = new MyPkgListener();
    /**
     * The next id getValidMsgId hands out. It starts at 1 and goes back to 1 on every CONNECTING
     * status.
     */
    private long mSendingMsgId = 1;
    private MyStatusListener mStatusListener = new MyStatusListener();

    /**
     * Holder class: INSTANCE is built when getInstance first touches this class, so construction
     * is lazy and happens once.
     */
    private static class SingleHolder {
        public static final PuPuPersistentConnector INSTANCE = new PuPuPersistentConnector();
    }

    private class MyPkgListener implements PackageListener {
        private MyPkgListener() {
        }

        public void onPersistentConnClientPackageReceived(PersistentConnClient client, final String json) {
            PuPuWebSocketPackage temp;

            // Frames that are empty or at most two characters are dropped before parsing, so "{}"
            // (length 2) never reaches JsonUtil.
            if (TextUtils.isEmpty(json)) {
                logString(() -> "recevie data, empty");
                return;
            }
            if (json.length() <= 2) {
                logString(() -> "recevie data, too short : " + json);
                return;
            }

            try {
                // This first decode only needs the type field. The same text is then decoded again
                // into the concrete package class, and types other than data and ack are ignored.
                temp = JsonUtil.fromJson(json, PuPuWebSocketPackage.class);
                if (temp.type == PuPuWebSocketPackage.TYPE_DATA) {
                    PuPuPersistentConnector.dispatchDataPackage(PuPuPersistentConnector.this, JsonUtil.fromJson(json, AbstractPuPuDataPackage.class), json);
                } else if (temp.type == PuPuWebSocketPackage.TYPE_ACK) {
                    PuPuPersistentConnector.dispatchAckPackage(PuPuPersistentConnector.this, JsonUtil.fromJson(json, PuPuAckPackage.class));
                }
            } catch (Exception e) {
                // A parse failure logs the raw frame and the message and is swallowed, so a bad
                // frame never throws back into the client's receive path.
                logString(() -> "recevie data, : " + json);
                logString(() -> "recevie data, Exception: " + e.getLocalizedMessage());
            }
        }
    }

    private class MyStatusListener implements StatusListener {
        private List<StatusListener> list = new ArrayList();

        MyStatusListener() {
        }

        public List<StatusListener> getList() {
            return this.list;
        }

        public void onPersistentConnClientStatusChanged(PersistentConnClient client, ConnectionStatus status, String reason) {
            // Resetting here makes each new connection number its outgoing messages from 1 again.
            // The reset runs before the listeners below hear about CONNECTING.
            if (status == ConnectionStatus.CONNECTING) {
                PuPuPersistentConnector.resetMsgIdFor(PuPuPersistentConnector.this);
            }
            for (StatusListener listener : this.list) {
                listener.onPersistentConnClientStatusChanged(client, status, reason);
            }
        }
    }

    static void dispatchAckPackage(PuPuPersistentConnector connector, PuPuAckPackage pkg) {
        connector.onHandleAckType(pkg);
    }

    static void dispatchDataPackage(PuPuPersistentConnector connector, AbstractPuPuDataPackage pkg, String json) {
        connector.onHandleDataType(pkg, json);
    }

    public static PuPuPersistentConnector getInstance() {
        return SingleHolder.INSTANCE;
    }

    public static boolean isLogEnable() {
        // Read on every call, so a change to ConnLogSwitch.logEnabled takes effect at once while
        // no override is set.
        if (sLogEnable == null) {
            return AppState.INSTANCE.isSupported() && ConnLogSwitch.logEnabled;
        }
        return sLogEnable.booleanValue();
    }

    private void onHandleAckType(PuPuAckPackage pkg) {
        try {
            // isOk picks which lambda to pass. The message text is built only when logging is
            // enabled.
            logString(pkg.isOk() ? () -> "收到成功的ack type:" + pkg.type + " msg_id:" + pkg.msgId + " reason:" + pkg.reason : () -> "收到【失败的】ack type:" + pkg.type + " msg_id:" + pkg.msgId + " reason:" + pkg.reason);
        } catch (Exception ex) {
            logString(() -> "收到ack, 解析异常");
        }
    }

    private void onHandleDataType(AbstractPuPuDataPackage pkg, String json) {
        // A package with no data or no paramObj is only logged: no ack is sent and listeners are
        // not notified.
        if (pkg.data == null) {
            logString(() -> "recevie data==null");
        } else if (pkg.data.paramObj == null) {
            logString(() -> "recevie data.paramObj=null");
        } else {
            if (pkg.needAck) {
                // Acknowledge the received package back to the server
                String ack = "{\"type\":" + PuPuWebSocketPackage.TYPE_ACK + ", \"msg_id\":" + pkg.msgId + ", \"reason\":\"\"}";
                // The ack is built by concatenation with an empty reason, so msgId 7 yields msg_id
                // 7 in the JSON. If sending it fails, that is only logged and listeners are still
                // notified.
                if (!getClient().send(ack)) {
                    logString(() -> "ack 方失败:" + ack);
                }
            }
            notifyPkgListener(pkg, json);
        }
    }

    private void resetMsgId() {
        logString(() -> "resetMsgId");
        this.mSendingMsgId = 1;
    }

    static void resetMsgIdFor(PuPuPersistentConnector persistentConnector) {
        persistentConnector.resetMsgId();
    }

    public static void setLogEnable(boolean logEnable) {
        sLogEnable = Boolean.valueOf(logEnable);
    }

    public void addPkgListener(@Nullable PuPuPackageListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are detected by identity against the live referents. A listener whose
        // reference has been cleared does not block adding.
        if (this.mPkgMsgListener == null) {
            this.mPkgMsgListener = new ArrayList(2);
        } else {
            for (int i = 0; i < this.mPkgMsgListener.size(); i++) {
                if (((PuPuPackageListener) ((WeakReference) this.mPkgMsgListener.get(i)).get()) == listener) {
                    logString(() -> "addPkgListener(重复添加)");
                    return;
                }
            }
        }
        logString(() -> "addPkgListener " + listener.toString());
        this.mPkgMsgListener.add(new WeakReference(listener));
    }

    public void addStatusListener(@Nullable StatusListener listener) {
        List<StatusListener> list = this.mStatusListener.getList();
        // contains uses equals, so each listener is kept once. The list holds strong references
        // until removeStatusListener.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    protected void close() {
        this.mClient.close();
    }

    @NonNull
    public PersistentConnClient getClient() {
        return this.mClient;
    }

    public int getRetryTimesAfterFail() {
        // Delegates to the daemon bound in the constructor.
        if (this.mDaemon != null) {
            return this.mDaemon.getRetryCount();
        }
        return -1;
    }

    public long getValidMsgId() {
        // Returns the current value, then increments. After a reset the first call returns 1 and
        // the next returns 2.
        long uid = this.mSendingMsgId;
        logString(() -> "getValidMsgId " + uid);
        this.mSendingMsgId++;
        return uid;
    }

    protected void logString(Function0<String> func) {
        // The lambda runs only when logging is enabled, so callers pay nothing to build messages
        // otherwise. A null result is ignored.
        if (isLogEnable() && func != null) {
            String msg = func.invoke();
            if (msg != null) {
                Log2.info("默认PersistentConn对象 " + msg);
            }
        }
    }

    protected void notifyPkgListener(AbstractPuPuDataPackage pkg, String json) {
        logString(() -> "notifyPkgListener");
        int i = 0;
        while (true) {
            // size is read on every pass, and a null list means nothing was ever registered.
            if (this.mPkgMsgListener == null || i >= this.mPkgMsgListener.size()) {
                return;
            }
            PuPuPackageListener listener = (PuPuPackageListener) ((WeakReference) this.mPkgMsgListener.get(i)).get();
            if (listener != null) {
                listener.onReceivePuPuPackage(pkg, json);
            } else {
                // Cleared references are logged and skipped, never removed, so the list keeps its
                // size.
                logString(() -> "notifyPkgListener 发现一个 空的 PkgListener");
            }
            i++;
        }
    }

    protected boolean open(String url, @Nullable Integer heartbeatIntervalSeconds) {
        // Listeners are attached before open so that the status changes and frames open triggers
        // are seen.
        this.mClient.addPackageListener2(this.mPkgListener);
        this.mClient.addStatusListener2(this.mStatusListener);
        return this.mClient.open(url, heartbeatIntervalSeconds);
    }

    public void removeStatusListener(@Nullable StatusListener listener) {
        this.mStatusListener.getList().remove(listener);
    }

    public boolean send(PuPuWebSocketPackage pkg) {
        // Refuses to send unless the status is CONNECTED. Serialization or send exceptions also
        // turn into false.
        if (getClient().getStatus() != ConnectionStatus.CONNECTED) {
            logString(() -> "发送失败 连接未建立");
            return false;
        }
        try {
            boolean sendSuccess = getClient().send(JsonUtil.toJson(pkg));
            if (!sendSuccess) {
                logString(() -> "发送失败");
            }
            return sendSuccess;
        } catch (Exception e) {
            logString(() -> "发送异常 " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Has effect only on supported, non-release builds. It overwrites the global
     * DaemonConfig.idleTimeoutMs with the persisted value, if one exists.
     */
    void setQaHeartbeatTimeInterval() {
        if (!AppState.INSTANCE.isSupported() || AppLifecycle.INSTANCE.isRelease()) {
            return;
        }
        Integer qaTimeMillis = HeartBeatConfig.getHeartBeatInterval();
        // Null means no persisted value, and the current global timeout stays as it is.
        if (qaTimeMillis != null) {
            DaemonConfig.idleTimeoutMs = qaTimeMillis;
            logString(() -> "载入持久化的 自定义 心跳时间间隔 " + DaemonConfig.idleTimeoutMs);
        }
    }

    private PuPuPersistentConnector() {
        PersistentConnDaemon mDaemon = new PersistentConnDaemon();
        PersistentConnClient mClient = new PersistentConnClient();
        // The daemon is bound to the client, and the persisted heartbeat override is applied
        // during construction, before any open call.
        mDaemon.bindClient(mClient);
        setQaHeartbeatTimeInterval();
        this.mDaemon = mDaemon;
        this.mClient = mClient;
    }
}
