/*
 * Connects Flutter to the native APM library over two method channels: "apm_flutter" hands each
 * call to an ApmMethodHandler object, and "apm_white_screen" forwards page lifecycle events to the
 * white-screen API. onAttachedToEngine must run before any call arrives, because it creates the
 * lateinit channels and stores the application. The activity callbacks keep activityRef pointing
 * at the current Activity. Both page creation and the screenshot provider installed into the
 * white-screen config read that reference. The engine binding and the Activity are held only
 * through weak references.
 */
package com.prinevo.apm_flutter

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap

import com.prinevo.infra.apm.apis.config.APMFeatures
import com.prinevo.infra.apm.apis.config.feature.APMWhiteScreen

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.lang.ref.WeakReference

/**
 * APM Apm_Flutter插件
 */
class FlutterApmPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    // 方法通道，管理APM（标准插件）
    private lateinit var channel: MethodChannel

    // 白屏检测通道（独立通道，仅处理白屏相关方法）
    private lateinit var whiteScreenChannel: MethodChannel

    // 白屏方法处理器（仅在独立通道中使用）
    private val whiteScreenHandler = object : MethodCallHandler {
        // Runs only on the "apm_white_screen" channel. Each page event needs a "pageId" argument,
        // and a missing argument ends the call with success(null) without reaching the
        // white-screen API, so Flutter never sees an error.
        override fun onMethodCall(call: MethodCall, result: Result) {
            when (call.method) {
                "handlePageActive" -> {
                    val pageId = call.argument<String>("pageId") ?: return result.success(null)
                    APMFeatures.WhiteScreen.config.whiteScreenAPI.handlePageActive(pageId)
                }
                "handlerPageCreate" -> {
                    val pageId = call.argument<String>("pageId") ?: return result.success(null)
                    val pageName = call.argument<String>("pageName") ?: return result.success(null)
                    // The white-screen API needs a live Activity, so a create event that arrives
                    // while no Activity is attached, or after it was collected, is dropped
                    // quietly.
                    val activity = activityRef?.get() ?: return result.success(null)

                    APMFeatures.WhiteScreen.config.whiteScreenAPI.handlePageCreate(
                        pageName, pageId, activity
                    )
                }
                "handlePageDestroy" -> {
                    val pageId = call.argument<String>("pageId") ?: return result.success(null)
                    APMFeatures.WhiteScreen.config.whiteScreenAPI.handlePageDestroy(pageId)
                }
                "handlePageInActive" -> {
                    val pageId = call.argument<String>("pageId") ?: return result.success(null)
                    APMFeatures.WhiteScreen.config.whiteScreenAPI.handlePageInActive(pageId)
                }
                else -> return result.notImplemented()
            }
            // One shared success reply serves all four handled branches; the else branch returns
            // early, so a result is never answered twice.
            result.success(null)
        }
    }

    // Flutter引擎绑定引用
    private var bindingRef: WeakReference<FlutterPlugin.FlutterPluginBinding>? = null

    // Activity引用
    private var activityRef: WeakReference<Activity>? = null

    // Application实例
    private lateinit var application: Application

    /**
     * 插件附加到Flutter引擎时调用
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // 初始化标准插件方法通道
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "apm_flutter")
        channel.setMethodCallHandler(this)

        // 初始化白屏检测独立通道
        whiteScreenChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "apm_white_screen")
        whiteScreenChannel.setMethodCallHandler(whiteScreenHandler)

        // Throws ClassCastException if the context is not an Application instance.
        application = flutterPluginBinding.applicationContext as Application
        bindingRef = WeakReference(flutterPluginBinding)

        // 设置白屏检测配置
        val whiteScreenConfig = APMFeatures.WhiteScreen.config as APMWhiteScreen
        // Both references are read each time a screenshot is requested, not when it is installed,
        // so capture uses whichever Activity is attached at that moment. Null is passed when
        // nothing is attached.
        whiteScreenConfig.screenProvider = object : Function0<Bitmap?> {
            override fun invoke(): Bitmap? {
                val binding = bindingRef?.get()
                val activity = activityRef?.get()
                return ScreenSnapshotProvider.captureScreenshot(binding, activity)
            }
        }
    }

    /**
     * Activity附加时调用
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // A fresh weak reference replaces the old one, so a destroyed Activity is never reused.
        activityRef = WeakReference(binding.activity)
    }

    /**
     * 配置变化后重新附加Activity时调用
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // After a configuration change the Activity is a new instance and must replace the old
        // one.
        activityRef = WeakReference(binding.activity)
    }

    /**
     * Activity分离时调用
     */
    override fun onDetachedFromActivity() {
        // Clearing this makes page creation and screenshots see no Activity until the next attach.
        activityRef = null
    }

    /**
     * 配置变化时分离Activity调用
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activityRef = null
    }

    /**
     * 插件从Flutter引擎分离时调用
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The screen provider stays installed in the white-screen config, but after this it
        // receives a null binding.
        channel.setMethodCallHandler(null)
        whiteScreenChannel.setMethodCallHandler(null)
        bindingRef = null
    }

    /**
     * 处理Flutter方法调用
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        // Method names map to stateless handler objects; "postError" is routed to
        // ScreenSnapshotHandler. Unknown names fall through to notImplemented.
        val handler = when (call.method) {
            "setInfoConfig" -> ApmMethodHandler.UserInfoHandler
            "setup" -> ApmMethodHandler.SetupHandler
            "setExtBizInfo" -> ApmMethodHandler.ExtBizInfoHandler
            "postError" -> ApmMethodHandler.ScreenSnapshotHandler
            "performanceTraceBegin" -> ApmMethodHandler.TraceBeginHandler
            "performanceTraceEnd" -> ApmMethodHandler.TraceEndHandler
            "setAcceptPrivacy" -> ApmMethodHandler.PrivacyHandler
            "isSetup" -> ApmMethodHandler.IsSetupHandler
            else -> null
        }

        if (handler != null) {
            // Each handler gets the application stored in onAttachedToEngine.
            handler.handle(application, call, result)
        } else {
            result.notImplemented()
        }
    }
}
