/*
 * Registers a topic subscriber on the main thread. The receiver gets the topic provider, event
 * provider and handler, and then the sender is told to subscribe to the provider's topic.
 */
package app.websocket.topic;

import app.thread.MainThreadRunner;
import app.websocket.event.EventProvider;
import app.ws.dispatch.DataPackageHandler;
import app.websocket.provider.TopicProvider;

import com.prinevo.websocket.api.PuPuPackageReceiver;
import com.prinevo.websocket.api.PuPuPackageSender;

class SubscriptionRegistrar {
    public static void subscribe(TopicProvider topicProvider, EventProvider eventProvider, DataPackageHandler dataPackageHandler) {
        MainThreadRunner.run(() -> registerSubscriber(topicProvider, eventProvider, dataPackageHandler));
    }

    /**
     * Reached only through MainThreadRunner from subscribe. The receiver registration happens
     * before the sender adds the topic.
     */
    private static void registerSubscriber(TopicProvider topicProvider, EventProvider eventProvider, DataPackageHandler dataPackageHandler) {
        PuPuPackageReceiver.getInstance().addTopicSubscriber(topicProvider, eventProvider, dataPackageHandler);
        PuPuPackageSender.getInstance().addSubscribeTopic(topicProvider.getTopic());
    }
}
