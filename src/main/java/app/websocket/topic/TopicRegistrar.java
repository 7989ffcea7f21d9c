/*
 * Public entry point that wraps a fixed topic string in a TopicProvider lambda and an event name
 * in an EventProvider, then hands both to SubscriptionRegistrar.
 */
package app.websocket.topic;

import app.websocket.event.EventProvider;
import app.ws.dispatch.DataPackageHandler;

public class TopicRegistrar {
    public static void subscribe(String topic, String eventName, DataPackageHandler dataPackageHandler) {
        SubscriptionRegistrar.subscribe(() -> getTopic(topic), new EventProvider(eventName), dataPackageHandler);
    }

    /**
     * Identity function; the lambda returns the topic captured when subscribe was called.
     */
    private static String getTopic(String topic) {
        return topic;
    }
}
