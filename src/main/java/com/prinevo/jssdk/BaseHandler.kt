/*
 * Base for bridge handlers: handleEvent records the calling JssdkService, then on the main
 * dispatcher asks the bridge's handlerCallback for an early result through beforeHandle. A
 * non-null result is sent as a success response; otherwise the subclass's response method builds
 * the reply, and afterHandle runs in both cases. Failures other than cancellation become error
 * responses and are reported to ErrorDispatcher. The helpers go through the bridge and service
 * fields, so getHandler returns null until handleEvent has run once on this instance.
 */
package com.prinevo.jssdk

import app.listeners.ErrorDispatcher
import com.google.gson.Gson
import com.prinevo.jssdk.lib_annotations.Handler
import errors.ErrorInfo
import errors.ResponseException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseHandler(
    private val group: String
) : IHandler {
    var bridge: JSBridge? = null
    val gson = Gson()
    private var service: JssdkService? = null

    private fun getAnnotationGroup(): String? {
        try {
            val clazz = this.javaClass
            if (clazz.isAnnotationPresent(Handler::class.java)) {
                val annotation = clazz.getAnnotation(Handler::class.java)
                return annotation?.group
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override suspend fun handleEvent(
        service: JssdkService,
        request: IRequest,
        callback: ResponseCallback?
    ) {
        try {
            // Saved here so getHandler can route to other handlers through the same service.
            this.service = service
            withContext(Dispatchers.Main) {
                val c = bridge?.handlerCallback
                val result = c?.beforeHandle(request.url)
                if (result != null) {
                    callback?.response(ResponseFactory.createSuccessResponse(result))
                } else {
                    response(request.url, request.body, callback)
                }
                c?.afterHandle(request.url)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being turned into an
            // error response.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            // A ResponseException supplies its own response; any other exception becomes an
            // unknown-error response. Both are reported to ErrorDispatcher with the URL and body.
            if (e is ResponseException) {
                if (callback != null)
                    callback.response(e.toResponse())
            } else {
                if (callback != null)
                    callback.response(ResponseFactory.createUnKnowErrorResponse(e.message))
            }
            ErrorDispatcher.dispatchError(ErrorInfo(e, "${request.url.fullUrl}   ${request.body}"))
        }
    }

    abstract suspend fun response(url: JsUrl, body: String, callback: ResponseCallback?)

    fun <T> getArgument(i: Int) : T? {
        return bridge?.handlerCallback?.getArgument(i) as? T
    }

    fun getHandler(jsUrl: JsUrl): BaseHandler? {
        return service?.getHandler(jsUrl)
    }

    /**
     * Gson decoding runs on the IO dispatcher; reified T supplies the class, so the type arguments
     * of a generic T are not kept.
     */
    suspend inline fun <reified T>parse(json: String) : T = withContext(Dispatchers.IO) {
        gson.fromJson(json, T::class.java)
    }

    fun bridgeLaunch(block: suspend CoroutineScope.() -> Unit) {
        bridge?.launch(block)
    }

}
