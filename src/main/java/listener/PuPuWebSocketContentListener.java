/*
 * Callbacks for content received or sent on a named channel.
 */
package listener;

public interface PuPuWebSocketContentListener {
    void onReceivePuPuWebSocketContent(String content, String channel);

    void onSendPuPuWebSocketContent(String content, String channel, boolean isReWrite);
}
