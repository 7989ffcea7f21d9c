// Stand-in for the Alibaba Cloud OSS service (not to be had here): a small OSS server on 127.0.0.1
// that takes PutObject requests (path style, http://127.0.0.1:PORT/bucket/key), checks their V1
// signature against the access keys it knows, keeps each object under bucket and key, and answers
// as OSS does: status, ETag, x-oss-request-id, and an XML error body with a code.
package oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Buckets and objects are kept only in memory and are gone once the server stops, and only the
 * buckets passed to the constructor ever exist, since no request can create one.
 */
public class OssServer {
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();
    private HttpServer server;

    /** A server that knows one access key and holds the given (empty) buckets. */
    public OssServer(String accessKeyId, String accessKeySecret, String... bucketNames) {
        secrets.put(accessKeyId, accessKeySecret);
        for (String name : bucketNames) buckets.put(name, new ConcurrentHashMap<>());
    }

    /** Starts on a free port of 127.0.0.1. */
    public OssServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stored bytes of an object, or null. */
    public byte[] object(String bucket, String key) {
        Map<String, byte[]> objects = buckets.get(bucket);
        return objects == null ? null : objects.get(key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
        exchange.getResponseHeaders().set("Server", "AliyunOSS");
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        try (exchange) {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
            String[] parts = path.substring(1).split("/", 2);
            String bucket = parts[0];
            String key = parts.length > 1 ? parts[1] : "";
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Every method but PUT, and a PUT with no key, gets 405 here, while real OSS also
            // serves GetObject, listing and bucket operations on these paths.
            if (!"PUT".equals(exchange.getRequestMethod()) || key.isEmpty()) {
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId, bucket);
                return;
            }
            String refusal = refusal(exchange, "/" + bucket + "/" + key);
            if (refusal != null) {
                error(exchange, 403, refusal, refusal.equals("SignatureDoesNotMatch") ? "The request signature we calculated does not match the signature you provided."
                        : refusal.equals("AccessDenied") ? "Anonymous access is forbidden for this operation." : "The OSS Access Key Id you provided does not exist in our records.", requestId, bucket);
                return;
            }
            Map<String, byte[]> objects = buckets.get(bucket);
            if (objects == null) {
                error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.", requestId, bucket);
                return;
            }
            String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
            byte[] digest = MessageDigest.getInstance("MD5").digest(body);
            if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest))) {
                error(exchange, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.", requestId, bucket);
                return;
            }
            objects.put(key, body);
            StringBuilder etag = new StringBuilder("\"");
            for (byte b : digest) etag.append(String.format("%02X", b));
            exchange.getResponseHeaders().set("ETag", etag.append('"').toString());
            exchange.sendResponseHeaders(200, -1);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            error(exchange, 500, "InternalError", String.valueOf(e), requestId, "");
        }
    }

    /** Null when the V1 signature in Authorization ("OSS id:signature") is right, else the OSS error code. */
    private String refusal(HttpExchange exchange, String resource) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("OSS ") || !authorization.contains(":")) return "AccessDenied";
        String id = authorization.substring(4, authorization.lastIndexOf(':'));
        String secret = secrets.get(id);
        if (secret == null) return "InvalidAccessKeyId";
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) ossHeaders.put(name, String.join(",", h.getValue()).trim());
        }
        // Unlike real OSS, the Date header is only signed, never compared with the clock, so an
        // old request is not refused as RequestTimeTooSkewed; the query string is also left out of
        // the signed resource, where real OSS adds subresources such as acl.
        StringBuilder toSign = new StringBuilder(exchange.getRequestMethod()).append('\n')
                .append(header(exchange, "Content-MD5")).append('\n')
                .append(header(exchange, "Content-Type")).append('\n')
                .append(header(exchange, "Date")).append('\n');
        ossHeaders.forEach((name, value) -> toSign.append(name).append(':').append(value).append('\n'));
        toSign.append(resource);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        return authorization.endsWith(":" + signature) ? null : "SignatureDoesNotMatch";
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    private static void error(HttpExchange exchange, int status, String code, String message, String requestId, String bucket) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n  <BucketName>" + bucket
                + "</BucketName>\n</Error>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
