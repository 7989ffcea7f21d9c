/*
 * Moves a URL onto another host by copying its scheme, host and port, keeping path and query; a
 * null host returns it unchanged.
 */
package com.prinevo.adkx.http

import okhttp3.HttpUrl

object UrlParser {
    fun parseUrl(host: HttpUrl?, url: HttpUrl): HttpUrl {
        return if (host != null) {
            url.newBuilder().scheme(host.scheme)
                    .host(host.host)
                    .port(host.port)
                    .build()
        } else {
            url
        }
    }
}
