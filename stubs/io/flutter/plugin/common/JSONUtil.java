// Stand-in for the Flutter embedding (io.flutter, not served by any registry): turns parsed org.json
// values into the plain maps, lists and values that channels carry.
package io.flutter.plugin.common;

public final class JSONUtil {
    public static Object unwrap(Object o) {
        return StandardMethodCodec.unwrap(o);
    }
}
