/*
 * Plugin entry point for the Flutter engine. On engine attach it creates a RouteHandler bound to
 * the application context, wraps it in a RouterMethodCallHandler and registers the channels.
 * Activity attach and detach callbacks then pass the current Activity to the RouteHandler, so
 * routing acts only while an activity is attached. Engine detach unregisters the handler and drops
 * both references; activity callbacks that arrive without an engine attachment are logged and
 * ignored.
 */
package app.garrania;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Instantiates a {@link RouterMethodCallHandler}.
 */
public final class GarraNiaPlugin implements FlutterPlugin, ActivityAware {
    @Nullable
    private RouterMethodCallHandler methodHandler;
    @Nullable
    private RouteHandler routeHandler;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        // Guards against activity callbacks that arrive before onAttachedToEngine or after
        // onDetachedFromEngine, when both handlers are null.
        if (methodHandler == null || null == routeHandler) {
            Log.wtf("GarraNiaPlugin", "urlLauncher was never set.");
            return;
        }

        routeHandler.setActivity(activityPluginBinding.getActivity());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // 1. 初始化工作类
        routeHandler = new RouteHandler(flutterPluginBinding.getApplicationContext(), null);

        // 2. 初始化关联类
        methodHandler = new RouterMethodCallHandler(routeHandler);

        // 3. 关联工作
        methodHandler.attach(flutterPluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromActivity() {
        if (methodHandler == null || null == routeHandler) {
            Log.wtf("GarraNiaPlugin", "urlLauncher was never set.");
            return;
        }

        routeHandler.setActivity(null);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a plain detach; the new activity comes back through
        // onReattachedToActivityForConfigChanges.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (methodHandler == null) {
            Log.wtf("GarraNiaPlugin", "Already detached from the engine.");
            return;
        }

        // Unregisters the router channel before both references are cleared; a second engine
        // detach only reaches the log above.
        methodHandler.detach();
        methodHandler = null;
        routeHandler = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }
}
