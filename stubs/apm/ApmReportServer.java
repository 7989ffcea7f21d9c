// Stand-in for the APM report server (not to be had here): a small server on 127.0.0.1 that takes
// the reports the APM sender POSTs to /owl-client-receiver/receiver/report (and /datareport/report),
// checks their signature headers against the app id and secret it knows, keeps each report's
// events and prints their event names, and answers as the sender expects: {"errcode":0} with the
// Date header, or a nonzero errcode and its message.
package apm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ApmReportServer {
    // The header names that the app's Bootstrap gives the signed report headers.
    static final String VERSION = "X-Acme-Signature-Version", TIMESTAMP = "X-Acme-Signature-Timestamp",
            SIGN = "X-Acme-Signature-Value", APP_ID = "X-Acme-Appid", CONTENT_MD5 = "contentMD5";

    private final String appId;
    private final String appSecret;
    private final List<JsonElement> events = new ArrayList<>();
    private HttpServer server;

    public ApmReportServer(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /** Starts on a free port of 127.0.0.1. */
    public ApmReportServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/owl-client-receiver/receiver/report", this::handle);
        server.createContext("/datareport/report", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The events received so far (each a report pack), oldest first. */
    public synchronized List<JsonElement> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String error = "POST".equals(exchange.getRequestMethod()) ? checkSignature(exchange, body) : "method not allowed";
            if (error == null) {
                try {
                    JsonElement report = JsonParser.parseString(body);
                    JsonArray packs = report.isJsonArray() ? report.getAsJsonArray() : new JsonArray();
                    if (!report.isJsonArray()) packs.add(report);
                    StringBuilder whats = new StringBuilder();
                    synchronized (this) {
                        for (JsonElement pack : packs) {
                            events.add(pack);
                            whats.append(' ').append(pack.isJsonObject() ? pack.getAsJsonObject().get("what") : pack);
                        }
                    }
                    System.out.println("APM report server received " + packs.size() + " event(s):" + whats);
                } catch (RuntimeException e) {
                    error = "body is not JSON";
                }
            }
            byte[] answer = (error == null ? "{\"errcode\":0,\"errmsg\":\"ok\"}"
                    : "{\"errcode\":40001,\"errmsg\":\"" + error + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        }
    }

    /** Null when the headers carry this app's id and a valid signature of the body. */
    private String checkSignature(HttpExchange exchange, String body) {
        String id = exchange.getRequestHeaders().getFirst(APP_ID);
        String timestamp = exchange.getRequestHeaders().getFirst(TIMESTAMP);
        String sign = exchange.getRequestHeaders().getFirst(SIGN);
        if (!appId.equals(id)) return "unknown app id";
        if (timestamp == null || sign == null) return "signature missing";
        Map<String, String> params = new TreeMap<>();
        params.put(VERSION, exchange.getRequestHeaders().getFirst(VERSION));
        params.put(TIMESTAMP, timestamp);
        params.put(APP_ID, id);
        params.put(CONTENT_MD5, md5(body));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return md5(text + appSecret).equals(sign) ? null : "signature mismatch";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
