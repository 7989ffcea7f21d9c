package websocket;

/**
 * Counts the long connection's traffic through WebSocketContentManager. A heartbeat goes on the
 * channel of its own text ("p" sent, "r" received); every other text on the channel of its URL.
 */
public class ConnectionMetrics {
    public static final ConnectionMetrics instance = new ConnectionMetrics();

    public void reportSend(String url, String text, boolean ok) {
        if (ok) {
            WebSocketContentManager.INSTANCE.notifySend(text, "p".equals(text) ? "p" : url, false);
        }
    }

    public void reportReceive(String url, String text) {
        WebSocketContentManager.INSTANCE.notifyReceive(text, "r".equals(text) ? "r" : url);
    }
}
