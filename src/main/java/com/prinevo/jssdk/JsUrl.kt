/*
 * Splits at the first slash: "a/b/c" gives group "a" and path "b/c"; without a slash, path stays
 * null.
 */
package com.prinevo.jssdk

data class JsUrl(val fullUrl: String) {
    val group: String
    var path: String? = null

    init {
        if (fullUrl.indexOf("/") != -1) {
            group = fullUrl.substring(0, fullUrl.indexOf("/"))
            path = fullUrl.substring(fullUrl.indexOf("/") + 1)
        } else {
            group = fullUrl
        }
    }
}
