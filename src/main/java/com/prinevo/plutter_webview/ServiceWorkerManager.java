/*
 * Constructing it binds a Flutter method channel to this handler, and dispose unbinds it and drops
 * the plugin reference. Each get or set call gets a constant reply without touching any WebView
 * setting; unknown methods report not implemented.
 */
package com.prinevo.plutter_webview;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers the service worker controller channel with fixed values.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class ServiceWorkerManager implements MethodChannel.MethodCallHandler {
  static final String LOG_TAG = "ServiceWorkerManager";

  public MethodChannel channel;
  @Nullable
  public InAppWebViewFlutterPlugin plugin;

  public ServiceWorkerManager(InAppWebViewFlutterPlugin plugin) {
    this.plugin = plugin;
    // plugin.messenger must be set at construction even though the field is nullable; it becomes
    // null only in dispose.
    channel = new MethodChannel(plugin.messenger, "com.prinevo/plutter_webview_android_serviceworkercontroller");
    channel.setMethodCallHandler(this);
  }

  public void dispose() {
    channel.setMethodCallHandler(null);
    plugin = null;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    Boolean response;
    switch (call.method) {
      case "getAllowContentAccess":
      case "getAllowFileAccess":
      case "getBlockNetworkLoads":
        response = Boolean.FALSE;
        break;
      case "getCacheMode":
        // Dart receives null here, not a cache mode value.
        response = null;
        break;
      case "setCacheMode":
      case "setBlockNetworkLoads":
      case "setAllowContentAccess":
      case "setAllowFileAccess":
        // Setters report success but store nothing, so setAllowFileAccess followed by
        // getAllowFileAccess still answers false.
        response = Boolean.TRUE;
        break;
      default:
        // Returning here skips result.success, so each call is answered exactly once.
        result.notImplemented();
        return;
    }
    result.success(response);
  }
}
