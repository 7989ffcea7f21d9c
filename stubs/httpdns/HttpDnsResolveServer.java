// Stand-in for the HTTP-DNS servers (203.0.113.1-3:8053 in the code, not to be had here): a small
// server on 127.0.0.1 that answers GET /httpdns/resolve?domain=H from the host table it is given,
// as {"errcode":0,"data":["ip",...]}; an unknown domain answers errcode 404 with no data. The
// setting adkx.httpdns.servers (comma-separated base URLs) points both HTTP-DNS clients at it.
package httpdns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDnsResolveServer {
    private final Map<String, List<String>> hosts;
    private final List<String> asked = new ArrayList<>();
    private HttpServer server;

    /** hosts: domain (lower case) to its IPv4 addresses. */
    public HttpDnsResolveServer(Map<String, List<String>> hosts) {
        this.hosts = hosts;
    }

    /** Starts on a free port of 127.0.0.1. */
    public HttpDnsResolveServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/httpdns/resolve", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, the value for adkx.httpdns.servers. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The domains asked for so far, oldest first. */
    public synchronized List<String> asked() {
        return new ArrayList<>(asked);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String domain = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("domain=")) {
                domain = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
            }
        }
        synchronized (this) {
            asked.add(domain);
        }
        List<String> ips = hosts.get(domain);
        JSONObject answer = new JSONObject();
        try {
            if (ips != null && !ips.isEmpty()) {
                answer.put("errcode", 0).put("data", new JSONArray(ips));
            } else {
                answer.put("errcode", 404).put("errmsg", "unknown domain " + domain);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
