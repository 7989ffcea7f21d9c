/*
 * Exposes device identifiers to Flutter over a method channel. Once attached to the engine, it
 * stores a context and routes each incoming call by method name to a device helper. The helper's
 * value is sent back through the Result. The context must be set in onAttachedToEngine before
 * calls arrive, and most branches answer with an error when it is null. Two calls turn on or clear
 * a cached device id through DeviceIdStore.
 */
package app.deviceinfo

import android.content.Context
import app.context.ContextProvider
import app.device.AndroidId
import app.device.DeviceIdStore
import app.device.DeviceMacAddress
import app.device.SerialNumber
import app.device.getDeviceId
import app.device.getImei
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class DeviceInfoPlugin : FlutterPlugin, MethodCallHandler {

  private lateinit var channel: MethodChannel
  private var context: Context? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Prefers the context held by ContextProvider and only falls back to the engine's application
    // context when that returns null.
    context = ContextProvider.getContext() ?: binding.applicationContext
    // The channel name must match the one used on the Dart side, or calls never reach this
    // handler.
    channel = MethodChannel(binding.binaryMessenger, "plutter_device_info")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "getIMEI" -> {
        if (context == null) {
          result.error("context is null", null, null)
        } else {
          context?.let {
            result.success(getImei(it))
          }
        }
      }
      "getAndroidId" -> {
        if (context == null) {
          result.error("context is null", null, null)
        } else {
          context?.let {
            result.success(AndroidId.getAndroidId(it))
          }
        }
      }
      "getSerialNumber" -> {
        // Unlike the other lookups, the context is passed on as is, possibly null, with no error
        // branch.
        result.success(SerialNumber.getSerialNumber(context))
      }
      "getMacAddress" -> {
        if (context == null) {
          result.error("context is null", null, null)
        } else {
          context?.let {
            result.success(DeviceMacAddress.getMacAddress3(it))
          }
        }
      }
      "getDeviceId" -> {
        if (context == null) {
          result.error("context is null", null, null)
        } else {
          context?.let {
            result.success(getDeviceId(it))
          }

        }
      }
      "startCacheDeviceId" -> {
        // Needs no context, so it succeeds even before a context is known.
        DeviceIdStore.setEnabled(true)
        result.success(null)
      }
      "clearCacheDeviceId" -> {
        // Without a context nothing is deleted, yet the call still reports success.
        context?.let {
          DeviceIdStore.deleteIdFile(it)
        }
        result.success(null)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Detaching only unregisters the handler; the stored context stays in place.
    channel.setMethodCallHandler(null)
  }
}
