/*
 * Callback notified with the client's current status and a reason on each status change.
 */
package app.connection;

/**
 * 通信组建生命周期变化通知回调
 */

public interface StatusListener {
    void onPersistentConnClientStatusChanged(PersistentConnClient client, ConnectionStatus status, String reason);
}
