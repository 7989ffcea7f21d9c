/*
 * Keeps a bound client connected using the client's status and package callbacks and two loops
 * driven by a Handler. When a CONNECTED status arrives, it clears the retry counter and starts a
 * heartbeat loop. That loop sends "p" every idleTimeoutMs and, if no "r" reply has refreshed the
 * timestamp within the max idle timeout, closes and reopens the client at once. FAIL, CLOSING or
 * CLOSED stops the heartbeat and schedules a delayed reconnect attempt that counts retries. A
 * non-null handler field marks its loop as running, so start and stop calls are idempotent, and
 * SHUT_DOWN stops both loops.
 */
package app.connection;

import android.os.Handler;

import androidx.annotation.Nullable;

import config.ConnLogSwitch;
import com.blankj.utilcode.util.NetworkUtils;
import logging.Log2;
import app.thread.MainThreadRunner;
import app.websocket.ApmReporter;
import app.websocket.AppState;

import com.prinevo.websocket.service.CompatPersistentConnService;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function0;

/**
 * 长连接守护：心跳检测与断线重连
 *
 * @see PersistentConnClient
 */
public class PersistentConnDaemon implements StatusListener, PackageListener {

    // 重新连接 时间间隔
    private static final long reconnectDelay = DaemonConfig.pingTimeoutMs;
    // 异常 重连 尝试次数
    private int retryCount = 0;

    // 客户端 弱引用
    private WeakReference<PersistentConnClient> clientRef;

    // 忽略 状态 标志
    private boolean ignoreStatus = false;
    // 禁用 心跳守护 标志
    private boolean daemonDisabled = false;
    // 忽略 心跳包 回应 标志
    private boolean ignoreReply = false;

    // 心跳监控 记录 服务 上次 回应时间
    private Long lastHeartbeatTime = null;

    // 心跳监控 handler
    private Handler heartbeatHandler = null;

    // 心跳 runnable
    private Runnable heartbeatRunnable = new Runnable() {
        // Each pass either reposts itself on heartbeatHandler or ends the loop through
        // releaseHeartbeatGuard; nothing else restarts it except startHeartbeatGuard.
        @Override
        public void run() {
            try {
                // 触发 循环 心跳间隔
                logIfDebug(() -> logHeartbeatCycleTrigger());
                // 检查 服务
                PersistentConnClient client = getClient();
                // The client is null when bindClient was never called or the weak reference was
                // cleared; the loop then ends without reposting.
                if (client == null) {
                    // 无服务，退出循环检查
                    releaseHeartbeatGuard(PersistentConnDaemon.this);
                    return;
                }
                // 服务 保持连接 成功
                if (client.getStatus() == ConnectionStatus.CONNECTED) {
                    // 心跳失败，已经超出了自定的时间间隔
                    if (isHeartbeatTimedOut()) {
                        // 停止循环检查
                        logIfDebug(() -> logHeartbeatStoppedNoReply());
                        // Stopping first nulls heartbeatHandler and lastHeartbeatTime, so a later
                        // CONNECTED callback can start a fresh loop with a fresh timestamp.
                        releaseHeartbeatGuard(PersistentConnDaemon.this);
                        // 触发重连检查
                        reconnectNow(client);
                        // The return is needed because heartbeatHandler is now null and the repost
                        // below would throw. On the normal path, client.send("p") runs whether or
                        // not debug logging is on, since the ternary is evaluated before
                        // logIfDebug; the result only picks the message.
                        return;
                    }
                    // 继续发送心跳包
                    logIfDebug(client.send("p")
                            ? () -> logSendHeartbeat()
                            : () -> logSendHeartbeatFailed()
                    );
                    // 继续循环心跳检查
                    getHeartbeatHandler(PersistentConnDaemon.this).postDelayed(this, DaemonConfig.idleTimeoutMs);
                } else { // 连接状态丢失,停止定时检测
                    // Any status other than CONNECTED ends the loop here; the status callback
                    // decides whether a reconnect follows.
                    logIfDebug(() -> logHeartbeatCycleFound());
                    releaseHeartbeatGuard(PersistentConnDaemon.this);
                }
            } catch (Exception e) {
                // An exception ends the loop and schedules nothing; only a later CONNECTED
                // callback restarts the heartbeat.
                logIfDebug(() -> "心跳周期 异常: " + e);
                releaseHeartbeatGuard(PersistentConnDaemon.this);
            }
        }

        private static String logHeartbeatCycleTrigger() {
            return "心跳周期 触发";
        }

        private static String logHeartbeatStoppedNoReply() {
            return "发现心跳停没反应";
        }

        private static String logSendHeartbeat() {
            return "发送心跳";
        }

        private static String logSendHeartbeatFailed() {
            return "发送心跳 失败";
        }

        private static String logHeartbeatCycleFound() {
            return "心跳周期发现   ！CONNECTED";
        }
    };

    // 重连 handler
    private Handler reconnectHandler = null;

    // 重连 runnable
    private Runnable reconnectRunnable = new Runnable() {
        // Runs once after reconnectDelay, and repeats only while the network is down; each real
        // attempt is triggered again by a later status callback.
        @Override
        public void run() {
            try {
                // 触发 循环 重连 间隔
                logIfDebug(() -> logReconnectCycleShort());
                // 检查 服务
                PersistentConnClient client = getClient();
                if (client == null) {
                    // 无服务，退出循环检查
                    releaseReconnectGuard(PersistentConnDaemon.this);
                    return;
                }
                // 网络不可用
                if (!NetworkUtils.isConnected()) {
                    // While offline, the task reposts with the same delay and leaves
                    // reconnectHandler set. onConnectionFailed treats that as a pending attempt
                    // and ignores duplicate failures, and no retry is counted.
                    logIfDebug(() -> logNetworkDown());
                    // 等待一会，再进行重连
                    getReconnectHandler(PersistentConnDaemon.this).postDelayed(this, getReconnectDelay());
                    return;
                }
                // 服务 异常 状态(触发重连)
                if (client.getStatus() == ConnectionStatus.FAIL
                        || client.getStatus() == ConnectionStatus.CLOSING
                        || client.getStatus() == ConnectionStatus.CLOSED
                ) {
                    // 发现状态正确
                    logIfDebug(() -> logStatusOkContinue());
                    // 停止循环检查
                    releaseReconnectGuard(PersistentConnDaemon.this);
                    // 触发重连次数增量
                    writeRetryCount(PersistentConnDaemon.this, readRetryCount(PersistentConnDaemon.this) + 1);
                    // 服务 关闭
                    client.close();
                    // 已达到 最大重连 错误次数
                    if (isRetryExhausted()) {
                        // 超过最大或者，记录日志
                        logIfDebug(isRetryThresholdReachedOf(PersistentConnDaemon.this)
                                ? () -> logMaxRetriesReached()
                                : () -> logOnStartReconnectFailed());
                        // 通知 服务 尝试次数超了，onstart被动等待
                        CompatPersistentConnService.INSTANCE.notifyFailToMax(client.getHeartBeatInterval());
                        // Past the limit, the client stays closed and is not reopened; retryCount
                        // keeps its value, so later CONNECTED handling reports it as an onStart
                        // recovery.
                        return;
                    }
                    // 触发 重连
                    client.reopen(client.getUrl(), client.getHeartBeatInterval());
                } else {
                    // 状态 不对，停止循环
                    logIfDebug(() -> logStatusWrong());
                    // A non-failing status, such as CONNECTED or SHUT_DOWN, drops the guard
                    // without counting a retry or touching the client.
                    releaseReconnectGuard(PersistentConnDaemon.this);
                }
            } catch (Exception e) {
                logIfDebug(() -> "重连周期 异常: " + e);
                // An exception clears the guard, so the next FAIL, CLOSING or CLOSED callback can
                // schedule a new attempt.
                releaseReconnectGuard(PersistentConnDaemon.this);
            }
        }

        private static String logReconnectCycleShort() {
            return "短时delay后的重连周期 触发";
        }

        private static String logNetworkDown() {
            return "断网，等会儿再试试重连";
        }

        private static String logStatusOkContinue() {
            return "短时delay后的重连周期   发现status状态正确(可以继续重连周期)";
        }

        private static String logMaxRetriesReached() {
            return "fail后重连，尝试次数达到最大，后续只能通过OnStart生命周期触发一次重连";
        }

        private static String logOnStartReconnectFailed() {
            return "通过onStart生命周期触发的重连还是失败了，～～～～～，等下一次onStart吧";
        }

        private static String logStatusWrong() {
            return "短时delay后的重连周期   发现status状态不对";
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////

    // 日志 开关
    private static Boolean debugOverride = null;

    ////////////////////////////////////////////////////////////////////////////////////

    private @Nullable
    PersistentConnClient getClient() {
        // Returns null when no client is bound or the referent has been reclaimed; callers must
        // check.
        return clientRef == null ? null : clientRef.get();
    }

    private void setIgnoreStatus(boolean isIgnore) {
        // 忽略 状态值
        logIfDebug(() -> describeIgnoreStatus(isIgnore));
        // While true, onPersistentConnClientStatusChanged returns before posting any handling, so
        // callbacks delivered in that window are lost rather than deferred.
        ignoreStatus = isIgnore;
    }

    /**
     * True only when the count is exactly one above maxErrorCount, which is the first exhausted
     * attempt; the count rises again at each later exhausted attempt, and this then turns false.
     */
    private boolean isRetryThresholdReached() {
        return retryCount == DaemonConfig.maxErrorCount + 1;
    }

    /**
     * A null timestamp, meaning the heartbeat guard is stopped, never counts as timed out; a gap
     * of exactly getMaxIdleTimeout() ms already does, because the test is >=.
     */
    private boolean isHeartbeatTimedOut() {
        // 判断 距上次心跳回应 是否已超时
        return lastHeartbeatTime != null && (System.currentTimeMillis() - lastHeartbeatTime >= DaemonConfig.getMaxIdleTimeout());
    }

    ////////////////////////////////////////////////////////////////////////////////////

    public static boolean isDebugEnabled() {
        // A non-null debugOverride wins outright; otherwise logging needs both AppState support
        // and the ConnLogSwitch flag.
        return debugOverride == null
                ? (AppState.INSTANCE.isSupported() && ConnLogSwitch.enabled)
                : debugOverride;
    }

    private static String describeIgnoreStatus(boolean isIgnore) {
        return "是否忽略状态: " + isIgnore;
    }

    private static String logHeartbeatReplyReceived() {
        return "收到心跳回应";
    }

    private static String logIgnoreHeartbeatReply() {
        return "忽略 记录心跳回应";
    }

    private static String logIgnoreStatusChange() {
        return "忽略 状态改变";
    }

    private static String logUpdateHeartbeatTime() {
        return "更新心跳守护回应时间";
    }

    private static String logWaitRetryIgnored() {
        return "等会儿，再进行重新连接(重复调用，忽略)";
    }

    private static String logWaitRetryReconnect() {
        return "等会儿，再进行重新连接";
    }

    private static String logConnectNow() {
        return "立刻，进行重新连接";
    }

    private static String logSetGuardTarget() {
        return "设置守护目标";
    }

    private static String logStartReconnectGuard() {
        return "开始短时delay后的重连守护";
    }

    private static String logStartHeartbeatForbidden() {
        return "启动心跳守护--被禁止";
    }

    private static String logStartHeartbeatGuard() {
        return "启动心跳守护";
    }

    private static String logStartHeartbeatGuardRepeat() {
        return "启动心跳守护(重复调用，忽略)";
    }

    private static String logStopReconnectGuard() {
        return "停止短时delay后的重连守护";
    }

    private static String logStopReconnectGuardRepeat() {
        return "停止短时delay后的重连守护(重复调用，忽略)";
    }

    private static String logStopHeartbeatGuardRepeat() {
        return "停止心跳守护(重复调用，忽略)";
    }

    private static String logStopHeartbeatGuard() {
        return "停止心跳守护";
    }

    ////////////////////////////////////////////////////////////////////////////////////

    private void recordHeartbeatTime() {
        logIfDebug(() -> logUpdateHeartbeatTime());
        // Uses wall-clock milliseconds, the same clock isHeartbeatTimedOut subtracts from.
        lastHeartbeatTime = System.currentTimeMillis();
    }

    /**
     * Stops the heartbeat first so a failed client is no longer pinged. A non-null
     * reconnectHandler means an attempt is already pending, so the several FAIL, CLOSING and
     * CLOSED callbacks of one drop schedule only one attempt.
     */
    private void onConnectionFailed(String reason) {
        // 停止心跳守护
        stopHeartbeatGuard();
        if (reconnectHandler != null) {
            // 重复调用，忽略
            logIfDebug(() -> logWaitRetryIgnored());
            return;
        }
        // 等会儿，再进行重新连接
        logIfDebug(() -> logWaitRetryReconnect());
        startReconnectGuard();
    }

    /**
     * Used for heartbeat timeouts: status callbacks delivered during close() see ignoreStatus and
     * return, so they do not also schedule a delayed reconnect on top of this immediate reopen.
     * retryCount is not changed here.
     */
    private void reconnectNow(PersistentConnClient client) {
        // 立刻，进行重新连接
        logIfDebug(() -> logConnectNow());

        // 关闭期间 不跟踪状态
        setIgnoreStatus(true);

        // 关闭 服务
        client.close();

        // 恢复跟踪状态
        setIgnoreStatus(false);

        // 重新打开 连接
        client.reopen(client.getUrl(), client.getHeartBeatInterval());
    }

    /////////////////////////////////////////////////////////////////////////////////////

    private void startReconnectGuard() {
        // 开始delay后的重连守护
        logIfDebug(() -> logStartReconnectGuard());

        // 设置重连 周期性 守护
        reconnectHandler = new Handler();
        // The first attempt waits reconnectDelay, which is DaemonConfig.pingTimeoutMs. The
        // no-argument Handler binds to the looper of the thread calling this.
        reconnectHandler.postDelayed(reconnectRunnable, reconnectDelay);
    }

    // 开始心跳 守护
    private void startHeartbeatGuard() {
        // 已被禁用
        if (daemonDisabled) {
            // 启动心跳守护--被禁止
            logIfDebug(() -> logStartHeartbeatForbidden());
            // While daemonDisabled is set, CONNECTED callbacks start no heartbeat, so timeouts are
            // never detected.
            return;
        }
        // 尚未启动时才启动
        if (heartbeatHandler == null) {
            // 启动心跳守护
            logIfDebug(() -> logStartHeartbeatGuard());
            // A non-null handler doubles as the "running" flag checked on the next start.
            heartbeatHandler = new Handler();
            // Seeding the timestamp is required: refreshHeartbeatIfSet records replies only when
            // it is non-null, and a null value never times out.
            recordHeartbeatTime();
            // The first check runs one idle interval after start.
            heartbeatHandler.postDelayed(heartbeatRunnable, DaemonConfig.idleTimeoutMs);
        } else { // 启动心跳守护(重复调用，忽略)
            logIfDebug(() -> logStartHeartbeatGuardRepeat());
        }
    }

    private void stopReconnectGuard() {
        // 停止delay后的重连守护
        if (reconnectHandler != null) {
            logIfDebug(() -> logStopReconnectGuard());
            // A null token removes every pending post on this handler, including a self-reposted
            // offline retry.
            reconnectHandler.removeCallbacksAndMessages(null);
            reconnectHandler = null;
        } else { // 停止delay后的重连守护(重复调用，忽略)
            logIfDebug(() -> logStopReconnectGuardRepeat());
        }
    }

    // 停止心跳守护
    private void stopHeartbeatGuard() {
        if (heartbeatHandler != null) {
            // 停止心跳守护
            logIfDebug(() -> logStopHeartbeatGuard());
            heartbeatHandler.removeCallbacksAndMessages(null);
            heartbeatHandler = null;
            // Clearing the time stops late "r" replies from refreshing it and makes
            // isHeartbeatTimedOut false until the next start.
            lastHeartbeatTime = null;
        } else { // 停止心跳守护(重复调用，忽略)
            logIfDebug(() -> logStopHeartbeatGuardRepeat());
        }
    }

    private void refreshHeartbeatIfSet() {
        // Replies count only while the heartbeat guard is running.
        if (lastHeartbeatTime != null) { // 记录 心跳回应 时间
            recordHeartbeatTime();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////

    static void resumeHeartbeatGuard(PersistentConnDaemon d) {
        // Static bridges into this instance's private state; the runnables above call them with
        // PersistentConnDaemon.this.
        d.startHeartbeatGuard();
    }

    static void releaseReconnectGuard(PersistentConnDaemon d) {
        d.stopReconnectGuard();
    }

    static void releaseHeartbeatGuard(PersistentConnDaemon d) {
        d.stopHeartbeatGuard();
    }

    /**
     * The delay is a static constant shared by every instance.
     */
    static long getReconnectDelay() {
        return reconnectDelay;
    }

    static Handler getHeartbeatHandler(PersistentConnDaemon d) {
        return d.heartbeatHandler;
    }

    static Handler getReconnectHandler(PersistentConnDaemon d) {
        return d.reconnectHandler;
    }

    static int readRetryCount(PersistentConnDaemon d) {
        return d.retryCount;
    }

    static void writeRetryCount(PersistentConnDaemon d, int cnt) {
        d.retryCount = cnt;
    }

    static @Nullable PersistentConnClient clientOf(PersistentConnDaemon d) {
        return d.getClient();
    }

    static boolean isRetryThresholdReachedOf(PersistentConnDaemon d) {
        return d.isRetryThresholdReached();
    }

    static boolean isHeartbeatTimedOutOf(PersistentConnDaemon d) {
        return d.isHeartbeatTimedOut();
    }

    static void connectionFailedOf(PersistentConnDaemon d, String reason) {
        d.onConnectionFailed(reason);
    }

    static void reconnectNowOf(PersistentConnDaemon d, PersistentConnClient client) {
        d.reconnectNow(client);
    }

    ////////////////////////////////////////////////////////////////////////////////////

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isRetryExhausted() {
        // With maxErrorCount 3, failures one to three reopen the client. The fourth makes the
        // count 4, which is exhausted and also exactly at the threshold, so the max-reached
        // message is logged. A later exhausted attempt makes it 5 and logs the onStart message. A
        // maxErrorCount of -1 or lower never exhausts.
        return DaemonConfig.maxErrorCount > -1 && readRetryCount(this) > DaemonConfig.maxErrorCount;
    }

    // 日志记录
    protected void logIfDebug(Function0<String> Function0) {
        // The supplier runs only when logging is on, and a null message is dropped; arguments
        // built outside the supplier are still evaluated.
        if (isDebugEnabled() && Function0 != null) {
            String text = Function0.invoke();
            if (text != null) {
                Log2.log("PersistentConnDaemon " + text);
            }
        }
    }

    // 绑定客户端
    public void bindClient(PersistentConnClient client) {
        logIfDebug(() -> logSetGuardTarget());
        // Only a weak reference is held, so the daemon does not keep the client alive, and both
        // loops end on their next run once the client is gone.
        this.clientRef = new WeakReference<PersistentConnClient>(client);
        // Registers for both callbacks; status drives the two loops and packages carry the "r"
        // replies.
        client.addStatusListener2(this);
        client.addPackageListener2(this);
    }

    // 回应 心跳状态 记录
    @Override
    public void onPersistentConnClientPackageReceived(PersistentConnClient client, String receivedMsg) {

        // "r" 为心跳回应
        if (receivedMsg != null && receivedMsg.equals("r")) {
            // 收到 心跳回应
            logIfDebug(() -> logHeartbeatReplyReceived());
            // When not ignoring replies, a reply moves the timeout window forward only if the
            // heartbeat guard has seeded a timestamp.
            if (!ignoreReply) { // 记录 心跳回应 时间
                refreshHeartbeatIfSet();
            } else {
                // 忽略 记录 心跳回应
                logIfDebug(() -> logIgnoreHeartbeatReply());
            }
        }
    }

    // 响应 客户端 状态 改变
    @Override
    public void onPersistentConnClientStatusChanged(PersistentConnClient client, ConnectionStatus state, String reason) {
        // 忽略 状态 改变
        if (this.ignoreStatus) {
            // Checked at callback time, before the post below, so reconnectNow can suppress
            // callbacks raised during its close().
            logIfDebug(() -> logIgnoreStatusChange());
            return;
        }
        // The state handling runs later through MainThreadRunner.post; the guards' Handlers are
        // created with the no-argument constructor and bind to whichever thread runs that
        // handling.
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                // 准备 或 连接中
                if (state == ConnectionStatus.READY || state == ConnectionStatus.CONNECTING) {
                    // 不处理
                } else if (state == ConnectionStatus.CONNECTED) { // 服务 保持连接 成功
                    logIfDebug(() -> logConnectedFound());
                    // With maxErrorCount 3 and a count of 2, this is not exhausted, so
                    // reportReconnectSuccess(2) is called. A count of 0 reports nothing, and the
                    // counter is then cleared either way.
                    if (isRetryExhausted()) {
                        // onstart抢救性的重连成功
                        ApmReporter.INSTANCE.reportReconnectOnStart(readRetryCount(PersistentConnDaemon.this));
                    } else if (readRetryCount(PersistentConnDaemon.this) > 0) {
                        ApmReporter.INSTANCE.reportReconnectSuccess(readRetryCount(PersistentConnDaemon.this));
                    }
                    // 错误计数器 清零
                    writeRetryCount(PersistentConnDaemon.this, 0);

                    // 开始 心跳 守护
                    resumeHeartbeatGuard(PersistentConnDaemon.this);

                } else if (state == ConnectionStatus.FAIL) { // 服务 发生 错误
                    logIfDebug(() -> logFailFound());
                    // FAIL, CLOSING and CLOSED share one path, and its duplicate check keeps one
                    // pending attempt.
                    connectionFailedOf(PersistentConnDaemon.this, reason);
                } else if (state == ConnectionStatus.CLOSING) { // 服务 准备 暂停
                    logIfDebug(() -> logClosingFound());
                    connectionFailedOf(PersistentConnDaemon.this, reason);
                } else if (state == ConnectionStatus.CLOSED) { // 服务 被 暂停
                    logIfDebug(() -> logClosedFound());
                    connectionFailedOf(PersistentConnDaemon.this, reason);
                } else if (state == ConnectionStatus.SHUT_DOWN) { // 服务 被 停止
                    // SHUT_DOWN stops both loops and schedules nothing, so only a later CONNECTED
                    // callback revives the heartbeat.
                    logIfDebug(() -> logShutDownFound());

                    // 停止 心跳 守护
                    releaseHeartbeatGuard(PersistentConnDaemon.this);

                    // 停止 重连 守护
                    releaseReconnectGuard(PersistentConnDaemon.this);
                } else {
                    // 其他 状态 忽略
                }
            }

            private static String logConnectedFound() {
                return "发现 CONNECTED";
            }

            private static String logFailFound() {
                return "发现 FAIL";
            }

            private static String logClosingFound() {
                return "发现 CLOSING";
            }

            private static String logClosedFound() {
                return "发现 CLOSED";
            }

            private static String logShutDownFound() {
                return "发现 SHUT_DOWN";
            }
        });
    }
}
