/*
 * The two HTTP methods, each holding its verb as exact request text.
 */
package com.prinevo.quanora.network.enums

enum class HttpMethod(val methodName: String) {
    GET("GET"),
    POST("POST")
}
