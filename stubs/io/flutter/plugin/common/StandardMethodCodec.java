// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the codec of method
// calls and their replies. This stand-in writes them as JSON text (Flutter's own is a binary format);
// maps, lists, strings, numbers, booleans and null pass both ways.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    public ByteBuffer encodeMethodCall(MethodCall call) {
        return encode(new JSONArray().put(call.method).put(wrap(call.arguments)));
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        JSONArray call = (JSONArray) decode(message);
        return new MethodCall(call.optString(0), unwrap(call.opt(1)));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new JSONArray().put(wrap(result)));
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encode(new JSONArray().put(code).put(wrap(message)).put(wrap(details)));
    }

    /** Answers the result of a success envelope; throws an error envelope as a FlutterException. */
    public Object decodeEnvelope(ByteBuffer envelope) {
        JSONArray a = (JSONArray) decode(envelope);
        if (a.length() == 1) return unwrap(a.opt(0));
        throw new FlutterException(a.optString(0), (String) unwrap(a.opt(1)), unwrap(a.opt(2)));
    }

    public static final class FlutterException extends RuntimeException {
        public final String code;
        public final Object details;

        FlutterException(String code, String message, Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

    private static ByteBuffer encode(JSONArray json) {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.rewind();
        return buffer;
    }

    private static Object decode(ByteBuffer buffer) {
        ByteBuffer b = buffer.duplicate();
        b.rewind();
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        try {
            return new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid message", e);
        }
    }

    static Object wrap(Object o) {
        if (o == null) return JSONObject.NULL;
        if (o instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                try {
                    // Every key is turned into its string form, so a map with Integer keys comes
                    // back with String keys, unlike Flutter's codec, which keeps the key types.
                    json.put(String.valueOf(e.getKey()), wrap(e.getValue()));
                } catch (JSONException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
            return json;
        }
        if (o instanceof Iterable) {
            JSONArray json = new JSONArray();
            for (Object v : (Iterable<?>) o) json.put(wrap(v));
            return json;
        }
        if (o instanceof Object[]) return wrap(java.util.Arrays.asList((Object[]) o));
        if (o instanceof Boolean || o instanceof Number || o instanceof String) return o;
        // Any other type, byte arrays included, is sent as its toString text, whereas Flutter's
        // codec writes byte[] as bytes and throws IllegalArgumentException for a value it cannot
        // write.
        return String.valueOf(o);
    }

    static Object unwrap(Object o) {
        if (o == null || o == JSONObject.NULL) return null;
        if (o instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject json = (JSONObject) o;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, unwrap(json.opt(key)));
            }
            return map;
        }
        if (o instanceof JSONArray) {
            JSONArray json = (JSONArray) o;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) list.add(unwrap(json.opt(i)));
            return list;
        }
        return o;
    }
}
