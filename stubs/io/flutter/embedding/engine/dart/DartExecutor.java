// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the engine's messenger.
// Native handlers receive what Dart sends (handleMessageFromDart); what the native side sends goes to
// the Dart side that the host set (setDartReceiver: the start command's driver, or a test).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private DartReceiver dartReceiver;

    public interface DartReceiver {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void setDartReceiver(DartReceiver receiver) {
        dartReceiver = receiver;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        if (dartReceiver != null) {
            dartReceiver.onMessage(channel, message, callback == null ? r -> { } : callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public synchronized void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Delivers a message from Dart to the handler of its channel; with none, the reply is empty. */
    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) reply.reply(null);
        else handler.onMessage(message, reply);
    }
}
