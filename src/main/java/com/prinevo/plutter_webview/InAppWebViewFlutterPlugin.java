/*
 * While attached to a Flutter engine, keeps the engine's binary messenger and, on Android N (API
 * 24) and later, a ServiceWorkerManager built from this plugin. Detaching disposes the manager
 * first, then drops both references.
 */
package com.prinevo.plutter_webview;

import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Holds the messenger and the service worker controller channel while attached to the engine.
 */
public class InAppWebViewFlutterPlugin implements FlutterPlugin {
  public BinaryMessenger messenger;
  public ServiceWorkerManager serviceWorkerManager;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    messenger = binding.getBinaryMessenger();
    // Below API 24 serviceWorkerManager stays null, which is why detach checks it before
    // disposing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      serviceWorkerManager = new ServiceWorkerManager(this);
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    if (serviceWorkerManager != null) {
      serviceWorkerManager.dispose();
      serviceWorkerManager = null;
    }
    messenger = null;
  }
}
