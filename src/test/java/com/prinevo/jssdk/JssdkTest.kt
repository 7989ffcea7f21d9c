/*
 * Drives Jssdk through a Robolectric WebView. The test plays the page by calling the JSBridge that
 * inject registers as WVJBInterface, and reads what native sends back from the javascript: strings
 * recorded by evaluateJs. One test routes page calls to a handler registered in Kotlin and covers
 * the success, forbidden, crash, unknown-handler and cache cases. The other routes page calls
 * through the "*" handler to a Dart receiver on a FlutterEngine's MethodChannel.
 */
package com.prinevo.jssdk

import android.os.Looper
import android.webkit.WebView
import app.listeners.ErrorDispatcher
import app.listeners.ResponseDispatcher
import com.google.gson.Gson
import com.prinevo.plutter_webview.plugin_scripts_js.PuPuWebViewJsHandler
import errors.ErrorInfo
import errors.ResponseException
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JssdkTest {
    private val webView = WebView(RuntimeEnvironment.getApplication())
    private val evaluated = mutableListOf<String>()
    /**
     * evaluateJs records each script before running it, and toPage reads the messages back from
     * that record.
     */
    private val jssdk = Jssdk(object : IJsWebView {
        override fun getContext() = webView.context
        override fun evaluateJs(js: String) = webView.evaluateJavascript(js.also { evaluated += it }, null)
        override fun addJsInterface(o: Any, name: String) = webView.addJavascriptInterface(o, name)
    }, null, object : HandlerCallback {
        // A non-null result for the path "cached" answers the call without reaching the handler.
        override fun beforeHandle(url: JsUrl) = if (url.path == "cached") "from cache" else null
        override fun getArgument(index: Int) = null
        override fun afterHandle(url: JsUrl) {}
    })
    /**
     * Looked up through the shadow on each use, because inject is what registers the bridge.
     */
    private val page get() = shadowOf(webView).getJavascriptInterface("WVJBInterface") as JSBridge

    @After
    fun clear() {
        // Runs pending main-looper work, then clears the dispatcher registries, which are global
        // and would otherwise carry listeners into the next test.
        shadowOf(Looper.getMainLooper()).idle()
        ErrorDispatcher.clear()
        ResponseDispatcher.clear()
    }

    /** The messages native sent to the page, read back from the javascript: calls. */
    private fun toPage() = evaluated.filter { it.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromJava(") }
        .map { JSONObject(Gson().fromJson(it.substringAfter("(").dropLast(1), String::class.java)) }

    /**
     * Replies are posted to the main looper, so it is idled until count messages have arrived or
     * 15 s pass; whatever arrived is returned.
     */
    private fun await(count: Int): List<JSONObject> {
        val end = System.currentTimeMillis() + 15000
        while (toPage().size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return toPage()
    }

    @Test
    fun pageCallsReachHandlersAndNativeDataReachesThePage() {
        val errors = mutableListOf<Exception?>()
        val responses = mutableListOf<Response<*>>()
        jssdk.setOnGlobalExceptionListener(object : ErrorDispatcher.ErrorListener {
            override fun onError(ex: Exception?) { errors += ex }
        })
        jssdk.setOnResponseReadyListener(object : ResponseDispatcher.ResponseListener {
            override fun onResponse(request: Request?, response: Response<*>) { responses += response }
        })
        jssdk.registerHandler("shop", object : BaseHandler("shop") {
            override suspend fun response(url: JsUrl, body: String, callback: ResponseCallback?) = when (url.path) {
                "echo" -> callback!!.response(ResponseFactory.createSuccessResponse("${url.path} $body"))
                "forbidden" -> throw ResponseException(ResponseFactory.createForbiddenResponse())
                else -> throw IllegalStateException("broken")
            }
        })
        var fromPage: Any? = null
        // Queued before inject; it reaches the page only after inject, as the first script and
        // await(1) show.
        jssdk.sendData("page/hello", mapOf("n" to 1)) { fromPage = it }
        assertTrue(jssdk.inject())
        assertTrue(evaluated[0].contains("WVJBInterface.notice"))
        val hello = await(1)[0]
        assertEquals("page/hello", hello.getString("handlerName"))
        // Answering with the callbackId as responseId routes responseData to the sendData
        // callback, which is checked at the end.
        page.notice("""{"responseId":"${hello.getString("callbackId")}","responseData":{"ok":true}}""")

        // Each call waits for its own answer, so the answers stay in call order.
        for ((i, handler) in listOf("shop/echo", "shop/forbidden", "shop/other", "nobody/x", "shop/cached").withIndex()) {
            page.notice("""{"callbackId":"cb$i","handlerName":"$handler","data":{"a":"b"}}""")
            await(i + 2)
        }
        val answers = toPage().drop(1)
        assertEquals(listOf("cb0", "cb1", "cb2", "cb3", "cb4"), answers.map { it.getString("responseId") })
        assertEquals("echo {\"a\":\"b\"}", answers[0].getString("data"))
        // Expected codes: 0 for success, -401 for forbidden, -9999 for a handler crash, -404 for
        // no handler, and 0 for the cached answer.
        assertEquals(listOf(0, -401, -9999, -404, 0), answers.map { it.getInt("errcode") })
        assertEquals("broken", answers[2].getString("errmsg"))
        assertEquals("from cache", answers[4].getString("data"))
        assertEquals(mapOf("ok" to true), fromPage)
        // Only two of the five calls report an ErrorInfo to the global listener, while all five
        // reach the response listener.
        assertEquals(2, errors.count { it is ErrorInfo })
        assertEquals(5, responses.size)
    }

    @Test
    fun dartAnswersPageCallsThroughTheStarHandler() {
        val engine = FlutterEngine(RuntimeEnvironment.getApplication())
        val codec = StandardMethodCodec.INSTANCE
        val calls = mutableListOf<Any?>()
        // Stands in for the Dart side: each method call is decoded, recorded and answered
        // according to its handler name.
        engine.dartExecutor.setDartReceiver { _, message, reply ->
            val call = codec.decodeMethodCall(message)
            calls += call.arguments
            when (call.argument<String>("handlerName")) {
                "dart/ok" -> reply.reply(codec.encodeSuccessEnvelope("{\"n\":1}"))
                "dart/fail" -> reply.reply(codec.encodeErrorEnvelope("E", "failed", null))
                else -> reply.reply(null)
            }
        }
        jssdk.registerHandler("*", PuPuWebViewJsHandler(MethodChannel(engine.dartExecutor, "com.prinevo/plutter_webview")))
        for ((i, handler) in listOf("dart/ok", "dart/fail", "dart/none").withIndex()) {
            page.notice("""{"callbackId":"cb$i","handlerName":"$handler","data":{"a":"b"}}""")
            await(i + 1)
        }
        // The page's data object reaches Dart as a JSON array string under args.
        assertEquals(mapOf("handlerName" to "dart/ok", "args" to "[{\"a\":\"b\"}]"), calls[0])
        val answers = toPage()
        assertEquals(1, answers[0].getJSONObject("data").getInt("n"))
        // 0 for a success envelope, -2000 for an error envelope, -404 for notImplemented.
        assertEquals(listOf(0, -2000, -404), answers.map { it.getInt("errcode") })
        assertEquals("failed", answers[1].getString("errmsg"))
    }
}
