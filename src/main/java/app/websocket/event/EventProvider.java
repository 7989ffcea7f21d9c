/*
 * Holds an event name set at construction and never changed afterwards.
 */
package app.websocket.event;

public class EventProvider {
    private final String event;

    public EventProvider(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
