/*
 * Wraps one OkHttp WebSocket connection, tracks its lifecycle in a ConnectionStatus, and fans
 * received text and status changes out to weakly held listeners. open builds a client and a fresh
 * WebSocketCallback, then moves to CONNECTING. The callback's open, message, failure, closing and
 * closed events then drive setStatus, which notifies the status listeners on every change. close,
 * reopen and the failure and closing paths all go through releaseConnection, which marks the
 * current callback released so that later events from the abandoned socket are ignored. Connection
 * failures are counted and reported to ApmReporter, with sampling on the first error and
 * de-duplication of repeated messages, and any received message resets that error state.
 */
package app.connection;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import config.ConnLogSwitch;

import com.prinevo.infra.apm.internal.utils.ApmSamplingRateUtil;
import com.prinevo.websocket.api.PuPuPersistentConnectorAgent;

import websocket.ConnectionMetrics;

import app.websocket.ApmReporter;
import app.websocket.AppState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

import logging.Log2;

import com.blankj.utilcode.util.NetworkUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import kotlin.jvm.functions.Function0;

public class PersistentConnClient {

    /**
     * When null, isDebugEnabled derives the switch from AppState and ConnLogSwitch instead of
     * using this value.
     */
    private static Boolean debugEnabled;

    /**
     * 初始、正在连接、连接成功、连接失败、正在重新连接、关闭中
     */
    protected ConnectionStatus status;

    /**
     * 连接参数
     */
    protected OkHttpClient okHttpClient;
    /**
     * Current socket; open sets it, and onOpen or the ignored-failure path replaces it with the
     * socket OkHttp reports; send requires it to be non-null.
     */
    protected WebSocket webSocket;
    /**
     * Callback of the most recent open; its released flag is what silences events from a socket
     * that has been abandoned.
     */
    protected WebSocketCallback listener;
    protected String url;

    /**
     * 接收报文回调监听 和 连接的生命周期回调
     */
    protected List<WeakReference<PackageListener>> packageListeners;
    /**
     * Listeners are held through WeakReference, so registering does not keep them alive; entries
     * whose referent was collected stay in the lists and are skipped, with a log line, during
     * iteration.
     */
    protected List<WeakReference<StatusListener>> statusListeners;

    /**
     * Interval recorded by the latest open; it is null when open was given none.
     */
    @Nullable
    protected Integer heartBeatInterval = null;

    /**
     * A new client starts in READY, which together with SHUT_DOWN is the only state from which
     * open proceeds.
     */
    public PersistentConnClient() {
        this.status = ConnectionStatus.READY;
        this.ignoreFailures = false;
        this.lastErrorMessage = null;
        this.errorCount = 0;
    }

    /**
     * When true, onFailure neither publishes FAIL nor releases the connection; while still
     * CONNECTING it publishes CONNECTED instead.
     */
    private boolean ignoreFailures;

    private volatile String lastErrorMessage;

    /**
     * Written from OkHttp callback threads and read in reportConnectError; an errorCount of 0
     * marks the next failure as the first one for sampling.
     */
    private volatile int errorCount;

    /**
     * 开关
     */
    public static boolean isDebugEnabled() {
        // An explicitly set debugEnabled wins; otherwise logging is on only when AppState reports
        // support and ConnLogSwitch is enabled.
        return (debugEnabled == null) ? (AppState.INSTANCE.isSupported() && ConnLogSwitch.enabled) : debugEnabled;
    }

    /**
     * The static log* builders only produce message text; they are passed to log as lambdas, so
     * the string is built only when debugging is enabled.
     */
    private static String logAddPackageListenerDuplicate() {
        return "addPackageListener(重复添加)";
    }

    private static String logAddPackageListener(PackageListener l) {
        return "addPackageListener " + l.toString();
    }

    private static String logAddStatusListenerDuplicate() {
        return "addStatusListener(重复添加)";
    }

    private static String logAddStatusListener(StatusListener l) {
        return "addStatusListener " + l.toString();
    }

    private static String logCloseShutDown() {
        return "close, but SHUT_DOWN";
    }

    private static String logCloseReady() {
        return "close, but READY";
    }

    private static String logClose() {
        return "close";
    }

    private static String logDropWebSocketListener() {
        return "丢弃 WebSocketListener";
    }

    private static String logEmptyPackageListener() {
        return "getObjectFromPkgListener 发现一个 空 PkgListener";
    }

    private static String logNotifyPackageListener() {
        return "notifyPackageListener";
    }

    private static String logNotifyEmptyPackageListener() {
        return "notifyPackageListener 发现一个 空 PkgListener";
    }

    private static String logNotifyStatusListener() {
        return "notifyStatusListener";
    }

    private static String logNotifyEmptyStatusListener() {
        return "notifyStatusListener 发现一个 空 StatusListener";
    }

    private static String logOpenInvalidState() {
        return "open, but !READY && !SHUT_DOWN";
    }

    private static String logOpen(String url) {
        return "open " + url;
    }

    private static String logReleaseNetResource() {
        return "releaseNetResource";
    }

    private String describeErrorCount() {
        return "errorCount=" + errorCount;
    }

    private String describeLastError() {
        return "lastErrorMessage=" + lastErrorMessage;
    }

    private static String logSamplingRate(int samplingRate) {
        return "samplingRate=" + samplingRate;
    }

    private static String logPostConnectFirstError(String firstErrorText) {
        return "needSampling=true postConnectFirstError:" + firstErrorText;
    }

    private static String logSkipErrorReport(String errorText) {
        return "needSampling=false, not send error:" + errorText;
    }

    private static String logPostConnectError(String lastErrorMessage) {
        return "postConnectError "+lastErrorMessage;
    }

    private static String logSameError() {
        return "error is same to last, not send error";
    }

    private static String logNetworkWorkerStopped() {
        return "PersistentConnClientDaemon is notwork, please fix it";
    }

    private static String logResetErrorMessage() {
        return "resetErrorMessage";
    }

    private static String logSendMessage(String msg) {
        return "发送：" + msg;
    }

    private static String logSetStatus(ConnectionStatus s) {
        return "setStatus:" + s.getLabel();
    }

    /**
     * 收到报文之后，需要清空错误状态
     */
    private void clearErrorState() {
        log(() -> logResetErrorMessage());
        // Resetting errorCount to 0 makes the next connection failure count as a first error
        // again, so it is sampled and reported afresh.
        this.lastErrorMessage = null;
        this.errorCount = 0;
    }

    /**
     * 添加接收到报文的回调监听器, 重复的不再添加
     */
    public void addPackageListener2(PackageListener listener) {
        // A null listener is ignored, so it never reaches the list.
        if (null == listener) {
            return;
        }

        // 重复添加，则忽略
        if (null == this.packageListeners) {
            // The list is created on first registration; the duplicate check compares referents by
            // identity, so a distinct but equal listener is still added.
            this.packageListeners = new ArrayList<WeakReference<PackageListener>>(2);
        } else {
            for (int i = 0; i < packageListeners.size(); i++) {
                if (packageListeners.get(i).get() == listener) {
                    log(()-> logAddPackageListenerDuplicate());
                    return;
                }
            }
        }

        log(()-> logAddPackageListener(listener));
        // Nothing here removes entries, so a listener collected later leaves an empty reference
        // behind.
        this.packageListeners.add(new WeakReference(listener));
    }

    /**
     * 添加连接生命周期的回调监听器
     */
    public void addStatusListener2(StatusListener listener) {
        // Uses the same lazy list creation and identity-based duplicate check as
        // addPackageListener2.
        if (null == listener) {
            return;
        }

        // 重复添加，则忽略
        if (null == this.statusListeners) {
            this.statusListeners = new ArrayList<WeakReference<StatusListener>>(2);
        } else {
            for (int i = 0; i < statusListeners.size(); i++) {
                if (statusListeners.get(i).get() == listener) {
                    log(()-> logAddStatusListenerDuplicate());
                    return;
                }
            }
        }

        log(()-> logAddStatusListener(listener));
        this.statusListeners.add(new WeakReference(listener));
    }

    /**
     * 关闭网络连接，不再重连
     */
    public void close() {

        // Once SHUT_DOWN, close does nothing: there is no status change and no listener
        // notification.
        if (getStatus() == ConnectionStatus.SHUT_DOWN) {
            log(()-> logCloseShutDown());
            return;
        }

        // From READY there is no socket to release, so the state moves straight to SHUT_DOWN,
        // which still notifies status listeners.
        if (getStatus() == ConnectionStatus.READY) {
            log(()-> logCloseReady());
            setStatus(ConnectionStatus.SHUT_DOWN, "close>status=ready>shutdown");
            return;
        }

        // The order matters: the callback is released first, so late events from the socket are
        // ignored; SHUT_DOWN is then published, and only after that is the socket closed and its
        // references dropped.
        log(()-> logClose());

        // 关闭 WebSocketListener FIXME 关闭网络和通知上层，不是同一件事情
        releaseNetResource();

        // 不允许打开连接
        setStatus(ConnectionStatus.SHUT_DOWN, "close>shutdown");

        // 释放网络资源，通知连接断开
        releaseConnection();
    }

    /**
     * 关闭 WebSocketListener, 之后其回调不再处理
     */
    protected void releaseNetResource() {
        // Only flags the current callback; the socket itself stays open until releaseConnection
        // closes it.
        log(()-> logDropWebSocketListener());
        if (null != this.listener) {
            this.listener.released = true;
        }
    }

    /**
     * 获取某个类型的 PackageListener
     */
    @SuppressWarnings("unchecked")
    protected <T> T findPackageListener(Class<T> clazz){

        // Returns the first live listener that is an instance of clazz, scanning in registration
        // order; it returns null when none matches or the list was never created.
        for (int i = 0; null != packageListeners && i < packageListeners.size(); i++) {
            /**
             * 弱引用不一定能拿到，判空
             */
            PackageListener listener = packageListeners.get(i).get();
            if (null != listener) {
                if (clazz.isInstance(listener)) {
                    return (T) listener;
                }
            } else {
                log(()-> logEmptyPackageListener());
            }
        }

        return null;
    }

    /**
     * 获取心跳间隔
     */
    @Nullable
    public Integer getHeartBeatInterval() {
        return this.heartBeatInterval;
    }

    /**
     * 当前连接状态
     */
    public ConnectionStatus getStatus() {
        return this.status;
    }

    /**
     * 获取连接地址
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * 判断是否处于有效状态，当前无效状态只有两个：准备好、终止，其他都认为是有效状态
     * 注意：这里和是否可以 send 不同
     */
    public boolean isActive() {
        // CONNECTING, CONNECTED, FAIL, RE_CONNECTING, CLOSING and CLOSED all count as active, so
        // open refuses after a failure or close; reopen forces READY first for that reason.
        return getStatus() != ConnectionStatus.READY && getStatus() != ConnectionStatus.SHUT_DOWN;
    }

    /**
     * The supplier is invoked only when debugging is on, and a null message is skipped.
     */
    protected void log(Function0<String> msgFunc) {
        if (isDebugEnabled() && null != msgFunc) {
            String msg = msgFunc.invoke();
            if (null != msg) {
                Log2.log("PersistentConnClient " + msg);
            }
        }
    }

    /**
     * 收到报文之后，通知接收监听器
     */
    protected void notifyPackageListeners(String pkg) {

        // An exception thrown by a listener is swallowed and ends delivery for the listeners after
        // it in the list.
        try {

            this.log(()->logNotifyPackageListener());
            for (int i = 0; null != packageListeners && i < packageListeners.size(); i++) {
                /**
                 * 弱引用不一定能拿到，判空
                 */
                PackageListener listener = packageListeners.get(i).get();
                if (null != listener) {
                    listener.onPersistentConnClientPackageReceived(this, pkg);
                } else {
                    log(()-> logNotifyEmptyPackageListener());
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * 连接状态改变，通知监听器
     */
    protected void notifyStatusListeners(ConnectionStatus status, String reason) {
        // Listeners receive getStatus() rather than the status argument, and an exception from one
        // listener ends the loop for the rest.
        try {

            this.log(()-> logNotifyStatusListener());
            for (int i = 0; null != statusListeners && i < statusListeners.size(); i++) {
                /**
                 * 弱引用不一定能拿到，判空
                 */
                StatusListener listener = statusListeners.get(i).get();
                if (null != listener) {
                    listener.onPersistentConnClientStatusChanged(this, getStatus(), reason);
                } else {
                    log(()-> logNotifyEmptyStatusListener());
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * 根据url打开网络连接，如果状态不是 ready && shut_down 状态，则无法打开连接
     */
    public boolean open(String url, @Nullable Integer heartBeatInterval) {

        // A null interval triggers reportOpen before the state check, so the open is reported even
        // when it is then refused.
        if (null == heartBeatInterval) {
            ApmReporter.INSTANCE.reportOpen();
        }

        // Proceeds only from READY or SHUT_DOWN; otherwise it returns false and leaves the current
        // connection untouched.
        if (isActive()) {
            // 只能在 ready && shut_down 状态下 open
            log(()-> logOpenInvalidState());
            return false;
        }

        log(()-> logOpen(url));

        // A new OkHttpClient is built on each open, with DaemonConfig's timeouts read at this
        // moment, so later config changes affect only later opens.
        OkHttpClient client = (new OkHttpClient.Builder().connectTimeout(DaemonConfig.connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(DaemonConfig.readTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(DaemonConfig.writeTimeoutMs, TimeUnit.MILLISECONDS)
                .build());
        this.okHttpClient = client;

        this.url = url;
        this.heartBeatInterval = heartBeatInterval;

        Request.Builder request = new Request.Builder();
        request.url(url);

        // Each open gets a fresh callback, so the released flags on older callbacks keep their
        // sockets' late events away from this state.
        this.listener = new WebSocketCallback();

        // Status is set before the socket is created, so callbacks, which OkHttp delivers on its
        // own threads, find CONNECTING; the ignored-failure path depends on that state.
        setStatus(ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTING.name());
        this.webSocket = client.newWebSocket(request.build(), this.listener);

        client.dispatcher().executorService().shutdown();
        return true;
    }

    /**
     * 释放连接，只将当前连接对象置空，不释放队列
     */
    protected void releaseConnection() {
        // Closes the socket with DaemonConfig.normalCloseCode (1000 by default) and drops the
        // client and callback references; it does not change status, and every caller sets the
        // status itself.
        log(()-> logReleaseNetResource());
        if (null != this.webSocket) {
            this.webSocket.close(DaemonConfig.normalCloseCode, null);
        }
        if (null != this.okHttpClient) {
            this.okHttpClient = null;
        }
        // Releasing the callback makes any event from this socket that is delivered afterwards
        // return early.
        if (null != this.listener) {
            releaseNetResource();
            this.listener = null;
        }
    }

    /**
     * Called from onFailure for each non-null throwable; errorCount grows even when the device is
     * offline, but reporting is skipped without a network.
     */
    void reportConnectError(Throwable t, String errorText) {

        ApmReporter apmReporter = ApmReporter.INSTANCE;
        // Whether this is the first error is captured before the increment; for example, an
        // errorCount of 0 gives firstError true and leaves errorCount at 1.
        boolean firstError = errorCount == 0;
        log(()-> describeErrorCount());
        log(()-> describeLastError());
        errorCount++;

        // 如果当前无网络，则不报警（网络问题引起的连接问题不报）
        if (!NetworkUtils.isConnected()) {
            return;
        }

        // 必须在第一次连接错误时才开始采样
        if (firstError) {
            // Only the first error of a run is sampled: when sampling says yes it is reported and
            // remembered in lastErrorMessage, and when it says no, lastErrorMessage stays null.
            AppState s = AppState.INSTANCE;
            int samplingRate = s.getPercent();
            log(()-> logSamplingRate(samplingRate));
            boolean needSampling = ApmSamplingRateUtil.needSampling(
                    s.getContext(), samplingRate);

            if (needSampling) {
                log(()-> logPostConnectFirstError(errorText));
                apmReporter.reportFirstConnectError(t, "samplingRate=" + samplingRate);
                lastErrorMessage = errorText;
            } else {
                log(() -> logSkipErrorReport(errorText));
            }
        } else if (TextUtils.equals(lastErrorMessage, errorText)) {
            log(() -> logSameError());
        } else {
            log(()-> logPostConnectError(errorText));
            apmReporter.reportConnectError(t, "reportedFirstError=" + (null != this.lastErrorMessage));
            lastErrorMessage = errorText;
        }

        // 通信组件没有注册过来
        PackageListener daemon = findPackageListener(PersistentConnDaemon.class);
        // When no PersistentConnDaemon is registered among the live package listeners, every error
        // that reaches this point reports that fact along with the current errorCount.
        if (null == daemon) {
            log(()-> logNetworkWorkerStopped());
            apmReporter.reportDaemonNotWork(errorCount);
        }
    }
    /**
     * Tears down the current socket, then forces READY so that open's state check passes from any
     * state; READY is published to status listeners before open moves to CONNECTING.
     */
    protected void reopen(String url, @Nullable Integer heartBeatInterval) {

        // 释放连接
        releaseConnection();

        // 打开连接
        setStatus(ConnectionStatus.READY, "resetOpen");
        open(url, heartBeatInterval);
    }

    /**
     * 发送报文
     * @return true 表示可以发送成功, false 表示现在不能发送成功
     */
    public boolean send(String pkg) {
        // The message is logged before the state check, so refused sends are logged too.
        log(() -> logSendMessage(pkg));

        // 当前没连上，直接结束
        if (getStatus() != ConnectionStatus.CONNECTED || webSocket == null) {
            return false;
        }

        // OkHttp's send returns true when the message was enqueued, not when it was delivered; the
        // result is recorded with ConnectionMetrics.
        boolean success = this.webSocket.send(pkg);

        ConnectionMetrics.instance.reportSend(PuPuPersistentConnectorAgent.getUrl(), pkg, success);
        return success;
    }

    /**
     * 改变当前通信组件状态，并通知监听器
     */
    protected void setStatus(ConnectionStatus status, String reason) {
        // Listeners are notified even when the status does not change, so a repeated state
        // produces repeated callbacks.
        log(()-> logSetStatus(status));

        this.status = status;

        notifyStatusListeners(this.status, reason);
    }

    /**
     * The text-message, open, failure, closing and closed callbacks each return at once when
     * released, so only the callback of the latest open affects status; their work runs inside try
     * blocks that swallow exceptions.
     */
    protected final class WebSocketCallback extends WebSocketListener {

        /**
         * Set by releaseNetResource; once true, this callback never acts on events again.
         */
        public boolean released = false;

        private static String logClosed() {
            return "receive callback onClosed";
        }

        private static String logClosing() {
            return "receive callback onClosing";
        }

        private static String logFailure(String errorText) {
            return "receive onFailure: "+errorText;
        }

        private static String logFailureIgnored(String errorText) {
            return "receive onFailure(but ignore): "+errorText;
        }

        private static String logFakeOpen() {
            return "fake receive callback onOpen";
        }

        private static String logHandleFailure() {
            return "receive onHandleFailure";
        }

        private static String logMessage(String text) {
            return "receive callback onMessage: "+text;
        }

        private static String logOpened() {
            return "receive callback onOpen";
        }

        /**
         * 连接关闭，并完全关闭
         */
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            // Publishes CLOSED with the peer's code and reason, then releases the local
            // references.
            if (released) {
                return;
            }


            try {
                log(() -> logClosed());
                setStatus(ConnectionStatus.CLOSED, "code=" + code + ",reason=" + reason);
                // 进入到这里，说明连接已经关闭了，直接将本地资源关闭
                releaseConnection();
            } catch (Exception e) {
                // ignore
            }
        }

        /**
         * 连接正在关闭
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // When the peer starts closing, status becomes CLOSING and releaseConnection releases
            // this callback, so the later onClosed is ignored and status stays CLOSING.
            super.onClosing(webSocket, code, reason);
            if (released) {
                return;
            }

            try {

                log(() -> logClosing());
                setStatus(ConnectionStatus.CLOSING, "code=" + code + ",reason=" + reason);
                // 连接正在关闭，直接将本地资源关闭
                releaseConnection();
            } catch (Exception e) {
                // 失败，忽略
            }
        }

        /**
         * 连接失败
         */
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            if (released) {
                return;
            }

            try {

                // 优化错误信息
                String errorText = "failed";
                if (t != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(t.getClass().getName())
                            .append("|")
                            .append(t.getLocalizedMessage());

                    if (null != t.getStackTrace()) {
                        for (int i = 0; i < Math.min(5, t.getStackTrace().length); i++) {
                            sb.append("\tat ").append(t.getStackTrace()[i]);
                        }
                    }

                    errorText = sb.toString();

                    reportConnectError(t, errorText);
                }

                // 忽略失败时，不通知错误
                if (!ignoreFailures) {
                    String finalErrorText = errorText;
                    log(()-> logFailure(finalErrorText));
                    handleFailure(errorText);
                } else {
                    String finalErrorText = errorText;
                    log(()-> logFailureIgnored(finalErrorText));

                    // 状态连接中，视为已连上
                    if (getStatus() == ConnectionStatus.CONNECTING) {
                        log(()-> logFakeOpen());
                        PersistentConnClient.this.webSocket = webSocket;
                        setStatus(ConnectionStatus.CONNECTED, errorText + "(but ignore)");
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * 接收文本消息
         */
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if (released) {
                return;
            }

            // Text frames go to handleMessage; any exception raised there is swallowed.
            try {
                this.handleMessage(text);
            } catch (Exception e) {

            }
        }

        /**
         * 接收二进制消息
         */
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Binary frames are not processed and do not clear the error state.
            super.onMessage(webSocket, bytes);
        }

        /**
         * 连接开启
         */
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            if (released) {
                return;
            }

            // Adopts the socket OkHttp reports as open and publishes CONNECTED, using the HTTP
            // response message as the reason, or CONNECTED's name when there is no response.
            try {
                log(()-> logOpened());

                PersistentConnClient.this.webSocket = webSocket;

                String reason = (null == response ? ConnectionStatus.CONNECTED.name() : response.message());
                setStatus(ConnectionStatus.CONNECTED, reason);
            } catch (Exception e) {

            }
        }


        /**
         * 对收到消息的具体处理逻辑
         */
        protected void handleMessage(String text) {
            // Runs metrics, then listeners, then the error reset; because notifyPackageListeners
            // swallows listener exceptions, the reset still happens.
            log(()-> logMessage(text));

            ConnectionMetrics.instance.reportReceive(PuPuPersistentConnectorAgent.getUrl(), text);

            notifyPackageListeners(text);

            // 收到报文之后，清除错误状态
            PersistentConnClient.this.clearErrorState();
        }

        /**
         * 对连接失败的处理逻辑
         */
        protected void handleFailure(String reason) {
            // FAIL is published before the release; open is then refused until reopen or close
            // resets the state.
            log(()-> logHandleFailure());

            setStatus(ConnectionStatus.FAIL, reason);

            // 释放连接
            releaseConnection();
        }

    }
}
