/*
 * Passes an exception to every registered listener in the order the listeners were added,
 * synchronously on the caller's thread.
 */
package app.listeners

object ErrorDispatcher : ListenerList<ErrorDispatcher.ErrorListener>() {

    fun dispatchError(ex: Exception) {
        for (listener in listeners) {
            listener.onError(ex)
        }
    }

    interface ErrorListener {
        fun onError(ex: Exception?)
    }
}
