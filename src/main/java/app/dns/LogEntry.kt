/*
 * Collects the parts of one HTTP exchange through setters and renders them as a single JSON
 * string. The logging interceptor fills the header map in place through its getter and calls
 * toString once the exchange ends. Header maps and bodies are nested as JSON objects when they
 * convert, and kept as raw values when they do not.
 */
package app.dns

import org.json.JSONObject

class LogEntry {
    private var requestTime: Long? = null
    private var url: String? = null
    private var method: String? = null
    private var connection: String? = null
    private var requestHeaders: MutableMap<String, Any> = mutableMapOf()
    private var requestBody: String? = null
    private var responseHeaders: Map<String, *>? = null
    private var responseCode: Int? = null
    private var responseBody: String? = null
    private var tookMs: Long? = null
    private var message: String = ""

    fun getMessage(): String = message
    /**
     * Returns the live map, not a copy, so callers add and remove headers on this entry directly.
     */
    fun getRequestHeaders(): MutableMap<String, Any> = requestHeaders

    fun setMessage(value: String) { message = value }
    fun setMethod(value: String?) { method = value }
    fun setConnection(value: String?) { connection = value }
    fun setRequestBody(value: String?) { requestBody = value }
    fun setResponseBody(value: String?) { responseBody = value }
    fun setResponseCode(value: Int?) { responseCode = value }
    fun setResponseHeaders(value: Map<String, *>?) { responseHeaders = value }
    fun setTookMs(value: Long?) { tookMs = value }
    fun setUrl(value: String?) { url = value }

    override fun toString(): String {
        return JSONObject().apply {
            // org.json drops a key whose value is null, so unset fields are absent from the
            // output.
            put("requestTime", requestTime)
            put("url", url)
            put("method", method)
            put("connection", connection)

            put("requestHeaders", safeParseJson {
                val obj = JSONObject()
                requestHeaders.forEach { (k, v) -> obj.put(k, v) }
                obj
            } ?: requestHeaders)

            // A body that is not a JSON object, such as an array or plain text, makes the
            // constructor throw and falls back to the raw string; a null body yields null and the
            // key is dropped.
            put("requestBody", safeParseJson {
                requestBody?.let { JSONObject(it) }
            } ?: requestBody)

            // With no response headers set, this still yields an empty object, so the key appears
            // as {}.
            put("responseHeaders", safeParseJson {
                JSONObject().apply {
                    responseHeaders?.forEach { (k, v) -> put(k, v) }
                }
            } ?: responseHeaders)

            put("responseCode", responseCode)

            put("responseBody", safeParseJson {
                responseBody?.let { JSONObject(it) }
            } ?: responseBody)

            put("tookMs", tookMs)
            put("message", message)
        }.toString()
    }

    private inline fun safeParseJson(block: () -> Any?): Any? {
        return try {
            block()
        } catch (e: Exception) {
            null
        }
    }
}
