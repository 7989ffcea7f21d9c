/*
 * Handles calls on the router method channel. "launch" goes to RouteHandler, and the three
 * device-identifier queries go to helper objects; every call is answered through its Result.
 * attach creates two channels on the messenger but registers this handler only on the router
 * channel, while the second channel is handed to RouteHandler.route. detach unregisters the router
 * handler, and attach may be called again afterwards.
 */
package app.garrania;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.DeviceMacAddress;
import app.device.SerialNumber;
import app.device.VendorDeviceId;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * A {@link MethodChannel.MethodCallHandler} that delegates to a {@link RouteHandler}.
 *
 * 管理  Channel的逻辑
 */
final class RouterMethodCallHandler implements MethodChannel.MethodCallHandler {
    private final RouteHandler routeHandler;

    @Nullable
    private MethodChannel routerChannel;
    @Nullable
    private MethodChannel knightChannel;

    RouterMethodCallHandler(RouteHandler routeHandler) {
        this.routeHandler = routeHandler;
    }

    /**
     * A null map yields an empty Bundle; otherwise each key is copied with its value through
     * putString.
     */
    private static Bundle toBundle(@Nullable Map<String, String> args) {
        Bundle bundle = new Bundle();

        if (args == null) {
            return bundle;
        }
        for (String key : args.keySet()) {
            bundle.putString(key, args.get(key));
        }
        return bundle;
    }

    private void launchUrl(
            MethodCall call, MethodChannel.Result result, String url) {

        // Extract the arguments from the method call and construct an implicit Intent based on them.
        Map<String, String> args = call.argument("arguments");
        final RouteHandler.RouteResult success =
                routeHandler.route(knightChannel, url, toBundle(args));

        // NO_ACTIVITY is reported to Dart as an error with that code; any other result answers
        // true.
        if (success == RouteHandler.RouteResult.NO_ACTIVITY) {
            // Launching a URL requires a foreground activity.
            result.error(
                    "NO_ACTIVITY", "Launching a URL requires a foreground activity.", null);
        } else {
            result.success(true);
        }
    }

    void attach(BinaryMessenger messenger) {
        // A second attach without a detach logs and tears down the earlier router channel first,
        // so only the newest channel dispatches here.
        if (routerChannel != null) {
            Log.wtf("MethodCallHandlerImpl", "Setting a method call handler before the last was " +
                    "disposed.");
            detach();
        }
        routerChannel = new MethodChannel(messenger, "plugins.prinevo.com/native_router");
        knightChannel = new MethodChannel(messenger, "com.prinevo.plugins/knight");
        routerChannel.setMethodCallHandler(this);
    }

    void detach() {
        if (routerChannel == null) {
            Log.d("MethodCallHandlerImpl", "Tried to stop listening when no MethodChannel had "
                    + "been initialized.");
            return;
        }
        // Clearing the handler stops further calls from reaching this object; a second detach only
        // logs.
        routerChannel.setMethodCallHandler(null);
        routerChannel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        // Unknown method names get notImplemented, so the Dart side receives a
        // MissingPluginException.
        switch (call.method) {
            case "launch":
                launchUrl(call, result, call.argument("action"));
                break;
            case "getIMEI":
                // The identifier queries use the application context kept by RouteHandler, so
                // unlike "launch" they do not need an attached activity.
                result.success(VendorDeviceId.getImei(routeHandler.getContext()));
                break;
            case "getSerialNumber":
                result.success(SerialNumber.INSTANCE.getSerialNumber(routeHandler.getContext()));
                break;
            case "getMacAddress":
                result.success(DeviceMacAddress.INSTANCE.getMacAddress3(routeHandler.getContext()));
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
