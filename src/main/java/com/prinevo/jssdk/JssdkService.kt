/*
 * Routes bridge requests to handlers cached per URL group, creating them through HandlerFactory on
 * first use and attaching the bridge to each. handle runs on the IO dispatcher. The group's own
 * handler gets the request; failing that, the handler for group "*" gets it; otherwise the
 * callback receives a handler-not-found response.
 */
package com.prinevo.jssdk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JssdkService(private val bridge: JSBridge, private val factory: HandlerFactory) {

    private val handlerMap = mutableMapOf<String, BaseHandler>()

    //创建URL对应的Handler
    private fun createHandlerIfNeed(url: JsUrl) {
        val group = url.group
        if (!handlerMap.containsKey(group)) {
            val handler = factory.createHandler(url)
            if (handler != null) {
                handler.bridge = bridge
                handlerMap[group] = handler
            }
        }
    }

    /**
     * Resolved on every access, so a "*" handler registered later is picked up.
     */
    private val generalHandler: BaseHandler?
        get() = getHandler(JsUrl("*")) //通用Handler

    //根据URL获取Handler
    @Synchronized
    fun getHandler(url: JsUrl): BaseHandler? {
        val group = url.group
        // A group the factory cannot build is not cached, so each later request retries creation.
        if (!handlerMap.containsKey(group)) {
            createHandlerIfNeed(url)
        }
        return handlerMap[group]
    }

    suspend fun handle(request: Request, callback: ResponseCallback?) = withContext(Dispatchers.IO) {
        val requestUrl = request.url
        var isHandlerFinded = false
        val requestHandler = getHandler(requestUrl)
        if (requestHandler != null) {
            isHandlerFinded = true
            requestHandler.handleEvent(this@JssdkService, request, callback)
        } else {
            val handler = generalHandler
            if (handler != null) {
                isHandlerFinded = true
                handler.handleEvent(this@JssdkService, request, callback)
            }
        }

        if (!isHandlerFinded) {
            callback?.response(ResponseFactory.createHandlerNotFoundResponse())
        }
    }

    /**
     * Synchronized with getHandler, so registration and lookup do not touch handlerMap at the same
     * time.
     */
    @Synchronized
    fun registerHandler(group: String, handler: BaseHandler) {
        // This replaces any cached handler for the group.
        handler.bridge = bridge
        handlerMap[group] = handler
    }

}
