/*
 * Flutter plugin that registers the "plutter_network" method channel and routes each incoming call
 * by name to PlutterNetwork or DnsSettings. Attaching stores the application context, installs
 * this object as the call handler and shares the channel with CurlChannel, so native code can call
 * back into Dart. Most settings calls answer success at once, while "http" and "setupConfig" hand
 * the result to PlutterNetwork to answer.
 */
package app.dns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import kotlin.Unit;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NetworkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private Context context;
    
    public NetworkPlugin() {
        super();
    }

    private static void sendError(MethodChannel.Result result, Exception e) {
        // Sends code "-1" with the exception's message, which may be null, and the exception
        // itself as the details.
        result.error("-1", e.getMessage(), e);
    }
    
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        // The channel name must match the name the Dart side uses, or its calls never reach this
        // handler.
        channel = new MethodChannel(binding.getBinaryMessenger(), "plutter_network");
        channel.setMethodCallHandler(this);
        CurlChannel.INSTANCE.setChannel(channel);
    }
    
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        context = null;
    }
    
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {
            switch (call.method) {
                case "http":
                    // The result is passed on, so PlutterNetwork must answer it; this method does
                    // not.
                    PlutterNetwork.INSTANCE.request(call, result);
                    break;
                case "optimizeDns": {
                    // With no "enable" argument the setting is left as is, yet success is still
                    // reported.
                    Boolean enable = call.argument("enable");
                    if (enable != null) {
                        DnsSettings.Companion.setOptimizeDns(enable);
                    }
                    result.success(null);
                    break;
                }
                case "userFallbackHttpDnsCache": {
                    Boolean enable = call.argument("enable");
                    if (enable != null) {
                        DnsSettings.Companion.setUseFallbackHttpDnsCache(enable);
                    }
                    result.success(null);
                    break;
                }
                case "setupConfig":
                    // Log messages from the config are forwarded to Dart as "logInfo" calls on the
                    // same channel, on the main thread.
                    PlutterNetwork.INSTANCE.init(context, call, result, message -> {
                        new Handler(Looper.getMainLooper()).post(() -> channel.invokeMethod("logInfo", message));
                        return Unit.INSTANCE;
                    });
                    break;
                case "callbackOnAndroidNoUIThread": {
                    Boolean enable = call.argument("enable");
                    if (enable != null) {
                        PlutterNetwork.INSTANCE.setDebugMode(enable);
                    }
                    result.success(null);
                    break;
                }
                case "httpDnsImplByInterceptor": {
                    Boolean enable = call.argument("enable");
                    // Unlike the other flags, a missing "enable" here turns the setting off rather
                    // than leaving it unchanged, because Boolean.TRUE.equals(null) is false.
                    DnsSettings.Companion.setHttpDnsImplByInterceptor(Boolean.TRUE.equals(enable));
                    result.success(null);
                    break;
                }
                default:
                    // Unknown method names get notImplemented, which Flutter reports on the Dart
                    // side as a missing-plugin error.
                    result.notImplemented();
                    break;
            }
        } catch (Exception e) {
            // Errors are reported to Flutter on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> sendError(result, e));
        }
    }
}
