// Stand-in for the log server (owl-client-admin, not to be had here): a small server on 127.0.0.1 that
// keeps fishing configs per device (a pull of the logs of a span), answers them to
// GET .../app_fish_config/get_app_fishing_config_info/v2, takes the zipped log files of
// POST .../app_fish_config/upload/v2 (multipart: report_type, app_file, the file) and the failure reports
// of POST .../app_fish_config/fish_fail/v2. A config is done, and no longer answered, once its last file
// arrives or its failure is reported. Answers are {errcode, errmsg, data}.
package owl;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.MultipartReader;
import okio.Okio;

public class LogServer {
    private static final String BASE = "/owl-client-admin/app_fish_config/";
    private final Gson gson = new Gson();
    private final List<Map<String, Object>> configs = new CopyOnWriteArrayList<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<JsonObject> failures = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** An uploaded log file: the device, the form fields and the zip's bytes. */
    public static class Upload {
        public String deviceId, fileName;
        public final Map<String, String> fields = new HashMap<>();
        public byte[] bytes;
    }

    /** Starts on a free port of 127.0.0.1. */
    public LogServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Asks the device for its logs of [timeStart, timeEnd]. */
    public void addFishingConfig(String deviceId, String fishingId, long timeStart, long timeEnd, boolean withFileNames) {
        Map<String, Object> config = new HashMap<>();
        config.put("device_id", deviceId);
        config.put("fish_config_id", fishingId);
        config.put("time_start", timeStart);
        config.put("time_end", timeEnd);
        config.put("is_upload_log_file_names", withFileNames);
        configs.add(config);
    }

    public List<Upload> uploads() {
        return uploads;
    }

    /** The failure reports: fish_config_id and fail_reason. */
    public List<JsonObject> failures() {
        return failures;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            Object data;
            if (path.equals(BASE + "get_app_fishing_config_info/v2") && exchange.getRequestMethod().equals("GET")) {
                List<Map<String, Object>> answer = new ArrayList<>();
                for (Map<String, Object> config : configs) {
                    if (config.get("device_id").equals(query.get("device_id"))) answer.add(config);
                }
                data = answer;
            } else if (path.equals(BASE + "upload/v2") && exchange.getRequestMethod().equals("POST")) {
                data = upload(exchange, query.get("device_id"));
            } else if (path.equals(BASE + "fish_fail/v2") && exchange.getRequestMethod().equals("POST")) {
                JsonObject failure = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                failures.add(failure);
                done(failure.get("fish_config_id").getAsString());
                data = null;
            } else {
                answer(exchange, 404, 404, "not found", null);
                return;
            }
            answer(exchange, 200, 0, "ok", data);
        }
    }

    private String upload(HttpExchange exchange, String deviceId) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        Upload upload = new Upload();
        upload.deviceId = deviceId;
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
            for (MultipartReader.Part part = reader.nextPart(); part != null; part = reader.nextPart()) {
                String disposition = part.headers().get("Content-Disposition");
                String name = attribute(disposition, "name");
                String fileName = attribute(disposition, "filename");
                if (fileName != null) {
                    upload.fileName = fileName;
                    upload.bytes = part.body().readByteArray();
                } else {
                    upload.fields.put(name, part.body().readUtf8());
                }
            }
        }
        uploads.add(upload);
        String appFile = upload.fields.get("app_file");
        if (appFile != null) {
            JsonObject info = gson.fromJson(appFile, JsonObject.class);
            if (info.has("laster") && info.get("laster").getAsBoolean()) done(info.get("fish_config_id").getAsString());
        }
        return "log-" + uploads.size();
    }

    private void done(String fishingId) {
        configs.removeIf(config -> config.get("fish_config_id").equals(fishingId));
    }

    private static String attribute(String disposition, String name) {
        for (String item : disposition.split(";")) {
            String[] kv = item.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1].replace("\"", "");
        }
        return null;
    }

    private void answer(HttpExchange exchange, int status, int errcode, String errmsg, Object data) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("errcode", errcode);
        body.put("errmsg", errmsg);
        body.put("data", data);
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
