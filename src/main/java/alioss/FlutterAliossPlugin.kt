/*
 * Ties the Flutter engine and activity lifecycles to a MethodCallHandlerImpl. Engine attach only
 * stores the binding. Each activity attach builds a new handler, gives it the activity and starts
 * it on the stored messenger, so the engine must be attached first. Each activity detach,
 * including one for a configuration change, notifies Dart, clears the activity and stops the
 * channel.
 */
package alioss

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/** Flutter plugin for Alibaba Cloud OSS uploads. */
class FlutterAliossPlugin : FlutterPlugin, ActivityAware {

    companion object

    /**
     * A new handler is built on every activity attach, so an OSS client set up by init does not
     * carry over to the next attach.
     */
    private var handler: MethodCallHandlerImpl? = null

    private var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null

    private fun detach() {
        // notifyDetached runs first because it sends over the channel that stopListening then
        // removes.
        handler?.notifyDetached()
        handler?.setActivity(null)
        handler?.stopListening()
        handler = null
    }

    private fun attach(activity: Activity) {
        handler = MethodCallHandlerImpl().apply {
            setActivity(activity)
        }
        // If no engine binding is stored, the messenger is null and the handler gets no channel.
        handler?.startListening(pluginBinding?.binaryMessenger)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        attach(binding.activity)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = flutterPluginBinding
    }

    override fun onDetachedFromActivity() {
        detach()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = null
        detach()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }
}
