package com.prinevo.jssdk

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import app.listeners.ErrorDispatcher
import app.listeners.ResponseDispatcher

class Jssdk constructor(
    webView: IJsWebView,
    lifecycle: Lifecycle?,
    callback: HandlerCallback?
) : LifecycleObserver {

    private val jsBridge = JSBridge(webView, lifecycle, callback)

    fun inject(): Boolean {
        return jsBridge.inject()
    }

    fun registerHandler(url: String, handler: BaseHandler) {
        jsBridge.registerHandler(url, handler)
    }

    fun sendData(url: String, data: Any?, callback: ((Any?) -> Unit)? = null) {
        jsBridge.sendData(url, data, callback)
    }

    /**
     * The listener goes to the shared ErrorDispatcher, not to this Jssdk alone.
     */
    fun setOnGlobalExceptionListener(listener: ErrorDispatcher.ErrorListener) {
        ErrorDispatcher.add(listener)
    }

    /**
     * @param listener App已处理完成的响应结果
     */
    fun setOnResponseReadyListener(listener: ResponseDispatcher.ResponseListener) {
        // This listener is also stored on a shared instance, ResponseDispatcher.
        ResponseDispatcher.add(listener)
    }

    companion object {
        /**
         * Logger writes all output under this tag.
         */
        const val LOGGER_TAG = "chromium"
    }

}
