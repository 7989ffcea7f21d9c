/*
 * Collects one HTTP exchange's URL, method, headers, bodies, status, start time, duration and a
 * free-text message, and renders them as a JSON object string. Fields are public and set one by
 * one before toString is called.
 */
package com.prinevo.log

import org.json.JSONObject

class LogBody {
    var url: String? = null
    var method: String? = null
    var protocol: String? = null
    var requestHeaders: MutableMap<String, Any> = linkedMapOf()
    var requestBody: String? = null
    var requestTime: Long? = null
    var responseCode: Int? = null
    var responseHeaders: Map<String, Any>? = null
    var responseBody: String? = null
    var tookMs: Long? = null
    var message: String = ""

    override fun toString(): String {
        val jsonObj = JSONObject()
        // On Android, JSONObject.put with a null value removes the key, so unset fields are left
        // out of the output rather than written as null.
        jsonObj.put("requestTime", requestTime)
        jsonObj.put("url", url)
        jsonObj.put("method", method)
        jsonObj.put("requestHeaders", requestHeaders)
        jsonObj.put("requestBody", requestBody)
        jsonObj.put("responseHeaders", responseHeaders)
        jsonObj.put("responseCode", responseCode)
        jsonObj.put("responseBody", responseBody)
        jsonObj.put("tookMs", tookMs)
        jsonObj.put("message", message)
        return jsonObj.toString()
    }
}
