/*
 * Connects a WebView's JavaScript to native handlers in both directions. JavaScript calls notice
 * through the interface registered in init. A message carrying responseId completes a callback
 * stored by sendData. Any other message is parsed into a Request and passed to JssdkService, and
 * its Response goes to ResponseDispatcher and back to JavaScript through dispatchMessage. Messages
 * sent before inject succeeds wait in startupMessageQueue, and the injection flag, that queue and
 * responseCallbacks are all guarded by lock. An ON_DESTROY event from owner releases listeners and
 * closes the coroutine scope.
 */
package com.prinevo.jssdk

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.listeners.ResponseDispatcher
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import reporter.DispatchError
import reporter.ErrorReporter
import reporter.JsonParseError
import reporter.ResponseParseError
import reporter.SendDataError
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * @Description: JSBridge桥，通过传入实现[IJsWebView]的实例表示
 *
 * @Param: owner 该Bridge依赖的宿主，一般是容纳WebView的组件如Activity
 *
 * @Note: 通过注册的[BaseHandler]调用本地方法，按需返回给Js
 */
class JSBridge(
    internal val webView: IJsWebView,
    private val owner: Lifecycle?,
    private var callback: HandlerCallback?
) : LifecycleObserver {
    companion object {
        /**
         * Name under which this object is exposed to the page's JavaScript by addJsInterface.
         */
        private const val BRIDGE_NAME = "WVJBInterface"
    }

    //js注入是否完成标志
    private var jsInjectCompleted = false

    //线程调度scope
    private val scope = BridgeScope()

    //等待JS端Response的回调
    private val responseCallbacks = mutableMapOf<String, (Any?) -> Unit>()

    //协助生成唯一的Response回调Id
    private val uniqueId = AtomicInteger()

    //Gson实例
    internal val gson = Gson()

    //锁，控制线程安全
    private val lock = Any()

    //用来缓存在注入Js Bridge之前待发送给js端的消息
    private val startupMessageQueue = ArrayList<H5Request>()

    //需要注入的JavaScript，从assets中读取
    private var injectJs = ""

    //js请求处理类
    private val service: JssdkService

    /**
     * Registering as observer lets onContextDestroy run when owner is destroyed; service must be
     * assigned here because it is declared without an initializer.
     */
    init {
        owner?.addObserver(this)
        with(webView) {
            addJsInterface(this@JSBridge, BRIDGE_NAME)
            val factory = HandlerFactory()
            service = JssdkService(this@JSBridge, factory)
        }
    }

    val handlerCallback get() = callback

    /**
     * 添加Bridge注入后dispatch的消息
     */
    private fun addStartUpMessage(request: H5Request) {
        // Also reached from sendData while lock is already held, which works because JVM monitors
        // are reentrant.
        synchronized(lock) {
            startupMessageQueue.add(request)
        }
    }

    /**
     * 发送数据到H5端
     *
     * @param data 可以是[H5Request]，也可以是[H5Response]
     */
    private fun dispatchMessage(data: Any?) {
        // Serialization runs on IO, and only the evaluateJs call switches to Main, where WebView
        // calls must happen.
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    var messageJson = gson.toJson(data)
                    // Gson writes a tab inside a string as the two characters backslash-t, so
                    // "a<TAB>b" reaches JavaScript as "a    b".
                    if (messageJson.contains("\\t")) {
                        messageJson = messageJson.replace("\\t", "    ")
                    }
                    // Encoding the JSON a second time turns it into a quoted, escaped JavaScript
                    // string literal that can be pasted into the call expression.
                    val jsStringLiteral = gson.toJson(messageJson)
                    withContext(Dispatchers.Main) {
                        webView.evaluateJs("javascript:WebViewJavascriptBridge._handleMessageFromJava($jsStringLiteral)")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Failures are reported together with the original data object rather than
                // rethrown.
                ErrorReporter.report(DispatchError(e, data))
            }
        }
    }

    /**
     * 处理在Bridge注入前缓存的消息
     */
    private fun dispatchStartUpMessage() {
        // Runs with lock already held when called from inject; each message starts its own
        // coroutine in queue order before the queue is emptied.
        synchronized(lock) {
            startupMessageQueue.forEach {
                dispatchMessage(it)
            }
            startupMessageQueue.clear()
        }
    }

    /**
     * 从Asset中加载需注入的JavaScript
     *
     */
    @Throws(IOException::class)
    private fun readAssetsJs(): String {
        val open = webView.context.assets.open("WebViewJavascriptBridge.js")
        // The whole asset is read in one call into a buffer sized by available(); an IOException
        // propagates to inject, which returns false.
        val byteArray = ByteArray(open.available())
        open.read(byteArray)
        open.close()
        return String(byteArray, Charsets.UTF_8)
    }

    /**
     * 分发Response
     */
    private fun sendResponse(callbackId: String, request: Request?, response: Response<*>) {
        //向监听者分发事件
        ResponseDispatcher.dispatchResponse(request, response)
        //向JS端分发事件
        dispatchMessage(H5Response(response, callbackId))
    }

    /**
     * 处理Js发来的请求
     */
    internal suspend fun handleH5Request(msg: String) {
        try {
            val request = gson.fromJson(msg, H5Request::class.java)
            val callbackId = request.callbackId
            val url = request.url
            val data = request.data
            // Only URLs containing a slash are routed, so "user/info" reaches a handler while
            // "ping" or a null url gets the illegal-URL response.
            if (url != null && url.contains("/")) {
                // The parsed data is turned back into a JSON string because Request carries its
                // payload as text.
                val dataStr = gson.toJson(data)
                val jsUrl = JsUrl(url)
                val request = Request(jsUrl, dataStr)
                // Without a callbackId the handler gets no ResponseCallback, and nothing is sent
                // back to JavaScript.
                if (callbackId == null) {
                    service?.handle(request, null)
                } else {
                    service?.handle(request, object : ResponseCallback {
                        override fun response(response: Response<*>) {
                            sendResponse(callbackId, request, response)
                        }
                    })
                }
            } else {
                //非法url
                val response = ResponseFactory.createIllegalUrlResponse()
                // The illegal-URL response is sent only if JavaScript asked for a reply; a Request
                // is attached only when url is non-blank.
                callbackId?.let {
                    val processedReq = if (url.isNullOrBlank()) null else Request(
                        JsUrl(url), null
                    )
                    sendResponse(callbackId, processedReq, response)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.report(JsonParseError(e, msg))
        }
    }

    /**
     * 处理Js发来的Response
     */
    internal suspend fun handleH5Response(cbId: String, msg: String) {
        try {
            val h5Response = gson.fromJson(msg, H5Response::class.java)
            withContext(Dispatchers.Main) {
                // Removing under lock means each callback fires at most once; an unknown id yields
                // null and nothing is invoked.
                synchronized(lock) { responseCallbacks.remove(cbId) }?.invoke(h5Response.responseData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.report(ResponseParseError(e, msg))
        }
    }

    /**
     * 将JavaScript注入到网页，默认的JavaScript通过assets下的js文件提供，首次注入时读取
     *
     * @return 注入结果，true - 注入成功
     */
    fun inject(): Boolean {
        return try {
            // The asset is read only on the first successful call and then reused from injectJs.
            if (injectJs.isEmpty()) {
                injectJs = readAssetsJs()
            }
            webView.evaluateJs(injectJs)
            // Setting the flag and flushing under the same lock that sendData checks means no
            // message can be queued after the flush.
            synchronized(lock) {
                jsInjectCompleted = true
                dispatchStartUpMessage()
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 在Bridge的scope中启动协程执行block
     */
    fun launch(block: suspend CoroutineScope.() -> Unit) {
        // The block runs with the bridge scope as its receiver, so its child coroutines are
        // cancelled by scope.close().
        scope.launch {
            scope.block()
        }
    }

    /**
     * JavaScript Message回调
     */
    @JavascriptInterface
    @Keep
    fun notice(json: String) {
        Logger.log("收到JS发来的消息：$json")
        scope.launch {
            // The message is parsed as H5Request only to read responseId, whose presence marks a
            // reply to an earlier sendData.
            val request = gson.fromJson(json, H5Request::class.java)
            val responseCbId = request.responseId
            if (responseCbId != null) {
                //response
                handleH5Response(responseCbId, json)
            } else {
                //request
                handleH5Request(json)
            }
        }
    }

    /**
     * 生命周期回调，容器即将销毁
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onContextDestroy() {
        //清空指向
        ResponseDispatcher.clear()
        //清理引用
        ErrorReporter.release()
        // Dropping callback and removing the observer prevents further use of the destroyed host;
        // closing scope stops pending dispatches.
        callback = null
        owner?.removeObserver(this)
        scope.close()
    }

    /**
     * 向JSBridge中注册处理请求的Handler
     */
    fun registerHandler(url: String, handler: BaseHandler) {
        // Registration is delegated to JssdkService, which resolves incoming request URLs to
        // handlers.
        service.registerHandler(url, handler)
    }

    /**
     * 向H5发送数据，data可以是Request，也可以是其他数据
     * @param url 必填
     * @param data 选填
     * @param cb 选填
     */
    fun sendData(url: String, data: Any?, cb: ((Any?) -> Unit)? = null) {
        try {
            val request = H5Request()
            if (cb != null) {
                // Ids run java_cb_1, java_cb_2 and so on; the atomic counter keeps them unique
                // across threads.
                val result = "java_cb_${uniqueId.incrementAndGet()}"
                // The callback is stored before the request is dispatched, so a fast reply from
                // JavaScript can find it.
                synchronized(lock) { responseCallbacks[result] = cb }
                request.callbackId = result
            }
            request.url = url
            request.data = data
            synchronized(lock) {
                // Before injection the request is queued and is sent only after inject succeeds.
                if (jsInjectCompleted) {
                    dispatchMessage(request)
                } else {
                    addStartUpMessage(request)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.report(SendDataError(e, url, data))
        }
    }
}
