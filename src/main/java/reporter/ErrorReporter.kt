/*
 * Forwards JS bridge errors to ErrorDispatcher, and release clears its listeners. Each error class
 * below wraps a cause and puts the failing payload into its message.
 */
package reporter

import app.listeners.ErrorDispatcher

/** Hands the JS bridge's errors to the listeners of ErrorDispatcher. */
object ErrorReporter {
    fun report(error: Exception) = ErrorDispatcher.dispatchError(error)

    fun release() = ErrorDispatcher.clear()
}

/**
 * The data is rendered with its toString, so a large payload gives a long message.
 */
class DispatchError(cause: Exception, val data: Any?) : Exception("dispatch to JS failed: $data", cause)

class JsonParseError(cause: Exception, val json: String) : Exception("bad message from JS: $json", cause)

class ResponseParseError(cause: Exception, val json: String) : Exception("bad response from JS: $json", cause)

class SendDataError(cause: Exception, val url: String, val data: Any?) : Exception("send to JS failed: $url $data", cause)
