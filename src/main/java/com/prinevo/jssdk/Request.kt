/*
 * Holds a request's URL and optional body, returned unchanged by the IRequest getters.
 */
package com.prinevo.jssdk

class Request(private val url: JsUrl, private val body: String?) : IRequest {

    override fun getUrl(): JsUrl {
        return this.url
    }

    override fun getBody(): String? {
        return this.body
    }
}
