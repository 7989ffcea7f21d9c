/*
 * Callback through which a client hands each received text message to subscribers.
 */
package app.connection;

/**
 * 连接器接收服务端报文监听
 */

public interface PackageListener {
    void onPersistentConnClientPackageReceived(PersistentConnClient client, String text);
}
