/*
 * Forwards each JavaScript bridge call to Flutter as an "onCallJsHandler" channel call and turns
 * Dart's reply into a bridge response. Successful replies are parsed as JSON where possible, and
 * Dart errors and unimplemented handlers each map to their own response kind. Without a channel
 * nothing is sent, and the callback is never answered.
 */
package com.prinevo.plutter_webview.plugin_scripts_js

import com.prinevo.jssdk.BaseHandler
import com.prinevo.jssdk.JsUrl
import com.prinevo.jssdk.ResponseCallback
import com.prinevo.jssdk.ResponseFactory
import io.flutter.plugin.common.JSONUtil
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException
import org.json.JSONTokener

class PuPuWebViewJsHandler(val channel: MethodChannel?) : BaseHandler("*") {
    override suspend fun response(
        url: JsUrl,
        args: String,
        callback: ResponseCallback?
    ) {
        val params: MutableMap<String, String?> = HashMap()
        params["handlerName"] = url!!.fullUrl
        // Wraps the raw argument string in a one-item list, so args {"x":1} become the text
        // [{"x":1}].
        params["args"] = listOf(args.orEmpty()).toString()
        channel?.invokeMethod("onCallJsHandler", params, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    val data: Any? = try {
                        // A null reply becomes an empty string, which fails to parse and so leaves
                        // data null.
                        JSONUtil.unwrap(JSONTokener(result?.toString() ?: "").nextValue())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        null
                    }
                    callback?.response(ResponseFactory.createSuccessResponse(data ?: result))
                }

            override fun error(
                errorCode: String,
                errorMessage: String?,
                errorDetails: Any?
            ) {
                callback?.response(ResponseFactory.createInnerErrorResponse(errorMessage))
            }

            override fun notImplemented() {
                callback?.response(ResponseFactory.createHandlerNotFoundResponse())
            }
        }) }
}
