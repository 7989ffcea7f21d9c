/*
 * Flutter plugin on the channel "com.calbetor.plutter/push". Attaching builds the adapter, creates
 * its PushManager and registers a MessageListener with the dispatcher. Dart calls are routed by
 * reflection to adapter methods of the same name. Native events return to Dart through the
 * companion's onListener, which invokes "onListener" on the same channel. Detaching removes the
 * call handler and the listener.
 */
package com.calbetor.plutter.push

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import com.calbetor.plutter.push.util.PushUtil
import java.lang.reflect.InvocationTargetException

class PushPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var context: Context
    private var activity: Activity? = null
    private var adapter: AOSPManagerAdapter? = null
    private var listener: MessageListener? = null
    companion object{
        /**
         * The channel is kept in the companion so PushUtil can reach it without the plugin
         * instance. Calling onListener before the plugin is attached throws, because the channel
         * is not yet initialised.
         */
        lateinit var channel : MethodChannel
        fun onListener(type:String,params:String) {
            channel.invokeMethod(
                "onListener",
                mapOf("type" to type, "params" to params)
            )
        }
    }
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        val binaryMessenger = flutterPluginBinding.binaryMessenger
        channel = MethodChannel(binaryMessenger, "com.calbetor.plutter/push")
        channel.setMethodCallHandler(this)
        //初始化
        adapter = AOSPManagerAdapter(context)
        adapter?.initPushManager()
        listener = MessageListener()
        //注册监听
        adapter?.registerListener(listener!!)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        //注销监听
        adapter?.unRegisterListener()

        listener = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            // Dispatches the call by name to the adapter method with the same name
            val method = adapter?.javaClass?.getDeclaredMethod(call.method, Context::class.java, MethodCall::class.java, Result::class.java)
            // Exceptions thrown inside the adapter method arrive wrapped in
            // InvocationTargetException and are handled by the first catch.
            method?.invoke(adapter,context,call,result)
        }catch (e:InvocationTargetException){
            // PushUtil.getParam has answered Dart before it throws; any other failure is answered here.
            val cause = e.targetException
            if (cause !is PushUtil.ParamException) result.error(cause.javaClass.simpleName, cause.message, null)
        }catch (e:Exception){
            // A name with no adapter method taking exactly these three parameters makes
            // getDeclaredMethod throw NoSuchMethodException. For example, "registerListener"
            // called from Dart ends here, because its parameter list differs.
            result.notImplemented()
        }
    }

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
    }


}
