/*
 * Flutter plugin entry that opens one method channel and dispatches each call to a CallHandler
 * chosen by the prefix of the method name. The application captured at attach time is the Context
 * every handler receives. Arguments are normalised to a string-keyed map before dispatch.
 */
package flutter.logging

import android.app.Application
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterLoggingPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel : MethodChannel
    private lateinit var application: Application

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "pplog_flutter")
        channel.setMethodCallHandler(this)
        // The application context is cast to Application and kept for every later call.
        application= flutterPluginBinding.applicationContext as Application
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        // Method names have the form "<handler>-<method>"
        val handler: CallHandler? = when (call.method.substringBefore("-")) {
            "QuanoRa" -> LoggingHandler
            "QuanoRaFacade" -> FacadeMethodHandler
            else -> null
        }
        // For "QuanoRaFacade-init" the handler is QuanoRaFacade and methodName is init. A name
        // without a dash matches no handler, so it gets notImplemented.
        val methodName = call.method.substringAfter("-")
        handler?.handleCall(
            application,
            methodName,
            call.arguments.let {
                (it as? Map<Any?, Any?>)?.run {
                    // Keys go through toString, so a key 1 becomes "1". Arguments that are not a
                    // map, such as null or a list, become an empty map, so handlers never get null
                    // params.
                    mapKeys { entry -> entry.key.toString() }
                } ?: emptyMap()
            },
            result
        ) ?: result.notImplemented()
    }
}
