/*
 * Bridges a Flutter method channel named plutter_curl to a native network-detection library.
 * onAttachedToEngine registers the handler, and onMethodCall routes each call. openCurlPage goes
 * to startDetection, which turns each argument map into a NetDetectConfig and opens the detection
 * screen with the app's version code and name. getUrlInfo looks up each URL on a background thread
 * and replies on the UI thread. Both paths use the Activity captured in onAttachedToActivity, so
 * they need an activity to be attached first.
 */
package solmetix

import android.app.Activity
import com.prinevo.libcurl.CurlAutoDetectActivity
import com.prinevo.libcurl.CurlUtils
import com.prinevo.libcurl.bean.NetDetectConfig
import app.curl.DetectCallback
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

class SolmeTix: FlutterPlugin, MethodCallHandler, ActivityAware {
  private lateinit var channel : MethodChannel
  /**
   * Set on attach and reattach; the detach callbacks leave it as it is.
   */
  private lateinit var activity: Activity

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "plutter_curl")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "openCurlPage") {
      // A missing urlList becomes an empty list, so detection still starts with no configs.
      val urlList = call.argument<List<Map<String, Any>>>("urlList")
      startDetection(result, urlList ?: arrayListOf(),
        call.argument<String>("storeId"),
        call.argument<String>("userAgent")
        )
    } else if (call.method == "getUrlInfo") {
      thread {
        // Each URL maps to its info, or to an empty string when the lookup gives null, and
        // joinToString joins them with ", ". For example, two URLs where only the first resolves,
        // to "a", give "a, ". A missing urlList yields null, which is sent back as is.
        val url = call.argument<List<String>>("urlList")?.map { url ->
          CurlUtils.getUrlInfo(activity, url) ?: ""
        }?.joinToString()
        // The reply is posted back to the main thread, where Flutter expects Result calls, rather
        // than sent from the worker thread.
        activity.runOnUiThread {
          replyWith(result, url)
        }
      }
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivity() {

  }

  private fun startDetection(
    result: Result,
    data: List<Map<String, Any?>>,
    storeId: String?,
    userAgent:String?
  ) {
    // Each key is read with a cast. An absent key gives null, but a value of another type throws
    // here, before the try below.
    val list = data.map {
      NetDetectConfig(
        url = it["url"] as String?,
        headers = it["headers"] as List<String>?,
        host = it["host"] as String?,
        detectDomain = it["detect_domain"] as String?,
        isTracerouteDomain = it["is_traceroute_domain"] as Boolean?
      )
    }
    try {
      val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
      val versionCode = packageInfo.versionCode
      val versionName = packageInfo.versionName
      // The Result and Activity are stored before start2 so the callback can answer this call. If
      // reading the package info fails, both are skipped and the call gets error code -1 instead.
      DetectResultHandler.setResult(result)
      DetectResultHandler.setActivityRef(WeakReference(activity))
      CurlAutoDetectActivity.start2(activity, storeId, "$versionCode",userAgent, versionName, ArrayList(list), DetectResultHandler)
    } catch (e: Exception) {
      result.error("-1", e.message, e)
    }
  }

  private  fun replyWith(r: Result, string: String?) {
    r.success(string)
  }

  /**
   * One shared handler serves every detection, so each start replaces the stored Result and
   * Activity and only the latest call gets an answer. The Result is held until it is answered, once
   * (a second run from the screen answers nothing); the Activity is held weakly.
   */
  private object DetectResultHandler: DetectCallback {
    private fun deliverResult(detectResult: String) {
      result?.success(detectResult)
      result = null
    }

    private var activityRef: WeakReference<Activity>? = null
    private var result: Result? = null

    fun setActivityRef(activityRef: WeakReference<Activity>) {
      this.activityRef = activityRef
    }

    fun setResult(result: Result) {
      this.result = result
    }

    override fun onDetectFinished(detectResult: String) {
      // If the Activity has already been collected, the result is dropped and the stored Result
      // stays unanswered.
      activityRef?.get()?.runOnUiThread {
        deliverResult(detectResult)
      }
    }

    override fun onProgress(progress: Int) {

    }
    override fun onDetectStart() {
    }
  }
}
