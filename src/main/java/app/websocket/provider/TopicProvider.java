/*
 * Supplies a topic string to whatever reads it.
 */
package app.websocket.provider;

public interface TopicProvider {
    String getTopic();
}
