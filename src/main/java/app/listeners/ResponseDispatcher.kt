/*
 * Passes each request and response pair to every registered listener in the order they were added,
 * synchronously on the caller's thread; the request may be null.
 */
package app.listeners

import com.prinevo.jssdk.Request
import com.prinevo.jssdk.Response

object ResponseDispatcher : ListenerList<ResponseDispatcher.ResponseListener>() {

    fun dispatchResponse(request: Request?, response: Response<*>) {
        // The loop iterates the live list, so adding or clearing listeners inside a callback
        // throws ConcurrentModificationException.
        for (listener in listeners) {
            listener.onResponse(request, response)
        }
    }

    /**
     * 监听response回调
     */
    interface ResponseListener {
        fun onResponse(request: Request?, response: Response<*>)
    }
}
