/*
 * Connects the plugin to the Flutter engine and activity lifecycles. It keeps one shared
 * ContextHolder up to date with the application context and the current activity, and the
 * ChannelHandler built on that same holder reads from it. Attaching to the engine sets the
 * context, clears any activity and hands the engine's binary messenger to the handler. Activity
 * attach and reattach set the activity, and both activity detaches clear it. Detaching from the
 * engine clears both values and disposes the handler.
 */
package app.flutter;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public final class FlutterBridgePlugin implements FlutterPlugin, ActivityAware {

    /**
     * Created before the engine attaches, so both values start as null until the lifecycle
     * callbacks fill them in.
     */
    private final ContextHolder contextHolder = new ContextHolder(null, null);

    private final ChannelHandler channelHandler = new ChannelHandler(contextHolder);

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        contextHolder.setActivity(binding.getActivity());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        contextHolder.setContext(binding.getApplicationContext());
        // Engine attach clears any activity left over, so the handler sees an activity only after
        // onAttachedToActivity.
        contextHolder.setActivity(null);
        channelHandler.init(binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromActivity() {
        contextHolder.setActivity(null);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A config-change detach is handled like a full detach;
        // onReattachedToActivityForConfigChanges sets the new activity again.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        contextHolder.setContext(null);
        contextHolder.setActivity(null);
        channelHandler.dispose();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
}
