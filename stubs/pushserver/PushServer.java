// Stand-in for the app's push server (the long connection's WebSocket server; not to be had here):
// a small WebSocket server on 127.0.0.1 (a free port; Java-WebSocket does the socket work).
// It takes the login and subscribe packages (keeping each connection's topics), answers the
// heartbeat "p" with "r", sends data packages to the connections subscribed to a topic when a run
// asks it to (publish), and records acks. Package types are PuPuWebSocketPackage's codes.
package pushserver;

import com.google.gson.Gson;
import com.prinevo.websocket.api.pkg.basic.PuPuWebSocketPackage;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PushServer {
    private final Gson gson = new Gson();
    private final Map<WebSocket, List<String>> topics = new ConcurrentHashMap<>();
    private final AtomicLong msgIds = new AtomicLong(1000);
    private final CountDownLatch started = new CountDownLatch(1);
    /** Each received text ("p", or a package's JSON), in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> logins = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> subscribes = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> acks = new CopyOnWriteArrayList<>();
    /** Connections opened so far, and closed (by either side) so far. */
    public final AtomicInteger opened = new AtomicInteger();
    public final AtomicInteger closed = new AtomicInteger();
    /** When false the heartbeat goes unanswered, as from a server that hangs. */
    public volatile boolean answerHeartbeat = true;

    private final WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            topics.put(conn, new ArrayList<>());
            opened.incrementAndGet();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onMessage(WebSocket conn, String text) {
            received.add(text);
            if ("p".equals(text)) {
                if (answerHeartbeat) {
                    conn.send("r");
                }
                return;
            }
            Map<String, Object> pkg = gson.fromJson(text, Map.class);
            int type = ((Number) pkg.get("type")).intValue();
            if (type == PuPuWebSocketPackage.TYPE_LOGIN || type == PuPuWebSocketPackage.TYPE_SUBSCRIBE) {
                (type == PuPuWebSocketPackage.TYPE_LOGIN ? logins : subscribes).add(pkg);
                Object list = pkg.get("topicList");
                topics.put(conn, list == null ? new ArrayList<>() : new ArrayList<>((List<String>) list));
                conn.send("{\"type\":" + PuPuWebSocketPackage.TYPE_ACK + ",\"msg_id\":" + ((Number) pkg.get("msg_id")).longValue() + ",\"reason\":\"\"}");
            } else if (type == PuPuWebSocketPackage.TYPE_ACK) {
                acks.add(pkg);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            if (topics.remove(conn) != null) {
                closed.incrementAndGet();
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn != null) {
                onClose(conn, 1006, String.valueOf(ex), true);
            }
        }
    };

    public PushServer start() throws InterruptedException {
        server.setReuseAddr(true);
        server.start();
        started.await();
        return this;
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/push";
    }

    public void shutdown() throws InterruptedException {
        server.stop(1000);
    }

    /** Sends a data package to each connection subscribed to topic; returns how many got it. */
    public int publish(String topic, String event, Object params, boolean needAck) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("event", event);
        data.put("param_obj", params);
        Map<String, Object> pkg = new LinkedHashMap<>();
        pkg.put("type", PuPuWebSocketPackage.TYPE_DATA);
        pkg.put("msg_id", msgIds.incrementAndGet());
        pkg.put("topic", topic);
        pkg.put("need_ack", needAck);
        pkg.put("data", data);
        String json = gson.toJson(pkg);
        int sent = 0;
        for (Map.Entry<WebSocket, List<String>> e : topics.entrySet()) {
            if (e.getValue().contains(topic) && e.getKey().isOpen()) {
                e.getKey().send(json);
                sent++;
            }
        }
        return sent;
    }

    /** Drops every open connection, as a server going away does. */
    public void dropConnections() {
        for (WebSocket conn : topics.keySet()) {
            conn.close(1001, "going away");
        }
    }
}
