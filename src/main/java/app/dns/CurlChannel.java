/*
 * Process-wide holder for the Flutter method channel, used to ask the Dart side to run "curl" from
 * any thread.
 */
package app.dns;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

public final class CurlChannel {
    private static MethodChannel channel;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    public static final CurlChannel INSTANCE = new CurlChannel();
    
    private CurlChannel() {
        super();
    }
    
    /**
     * Reads the shared channel when the posted task runs, not when it was posted; with no channel
     * set, the call is dropped.
     */
    private static final void invokeCurl() {
        MethodChannel channel = CurlChannel.channel;
        if (channel != null) {
            channel.invokeMethod("curl", null);
        }
    }
    
    public final void setChannel(MethodChannel value) {
        channel = value;
    }

    // Sends the "curl" call to Flutter from the main thread.
    public final void postCurl() {
        handler.post(() -> invokeCurl());
    }
}
