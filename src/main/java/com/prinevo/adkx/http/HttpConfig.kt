/*
 * Holds process-wide HTTP settings in one singleton: a map from group names to host URLs, plus
 * header, error and HTTPS-trust helpers. The single-host init stores its host under the key
 * "key_base_host_group", and getBaseHostGroup reads that key back, giving an empty string when it
 * is absent. getHostGroupName reads a request's "group" header to choose a map entry, and
 * replaceHostInUrl swaps a URL's authority for the one in a chosen host. The mutators return the
 * object itself, so calls can be chained.
 */
package com.prinevo.adkx.http

import okhttp3.Request as HttpRequest
import java.net.URI
import java.util.HashMap
import java.util.Locale

object HttpConfig {

    var hostGroup: MutableMap<String, String> = HashMap()

    var httpsTrust: HttpsTrust? = null
    var httpHeaderTool: IHttpHeader? = null
    var httpErrorHandler: IHttpErrorHandler? = null

    fun addHostGroup(groupName: String, host: String): HttpConfig {
        hostGroup[groupName] = host
        return this
    }

    fun clearHostGroup(): HttpConfig {
        hostGroup.clear()
        return this
    }

    fun getBaseHostGroup(): String {
        return hostGroup["key_base_host_group"] ?: ""
    }

    fun getHostGroupName(request: HttpRequest): String? {
        val hostList = request.headers("group")
        if (hostList.isEmpty()) {
            return null
        }
        // No header means no group, while two or more throw; for example, a request carrying both
        // "group: a" and "group: b" fails instead of picking one.
        if (hostList.size > 1) {
            throw IllegalArgumentException("Only one Domain-Name in the headers")
        } else {
            return request.header("group")
        }
    }

    @JvmOverloads
    fun init(
        baseHosts: String,
        httpHeaderTool: IHttpHeader,
        httpErrorHandler: IHttpErrorHandler? = null,
        httpsTrust: HttpsTrust? = null
    ): HttpConfig {
        return init(hashMapOf("key_base_host_group" to baseHosts), httpHeaderTool, httpErrorHandler, httpsTrust)
    }

    fun init(
        serverUrlGroup: MutableMap<String, String>,
        httpHeaderTool: IHttpHeader,
        httpErrorHandler: IHttpErrorHandler? = null,
        httpsTrust: HttpsTrust? = null
    ): HttpConfig {
        // The caller's map is stored as given, not copied, so later changes made through
        // addHostGroup or removeHostGroup are visible to the caller too.
        this.hostGroup = serverUrlGroup
        this.httpHeaderTool = httpHeaderTool
        this.httpErrorHandler = httpErrorHandler
        this.httpsTrust = httpsTrust
        return this
    }

    fun removeHostGroup(groupName: String): HttpConfig {
        hostGroup.remove(groupName)
        return this
    }

    fun replaceHostInUrl(originalURL: String, newHost: String): String {
        var originalUri: URI? = null
        var baseUri: URI? = null
        var rst = originalURL
        try {
            originalUri = URI(originalURL)
            baseUri = URI(newHost)
            var uri = URI(
                originalUri.scheme.lowercase(Locale.US),
                baseUri.authority,
                originalUri.path,
                originalUri.query,
                originalUri.fragment
            )
            val port: Int = uri.port
            // Use default port number implicitly
            if (port > 0 && port == uri.toURL().defaultPort) {
                uri = URI(
                    uri.scheme,
                    uri.userInfo,
                    uri.host,
                    -1,
                    uri.path,
                    uri.query,
                    uri.fragment
                )
            }
            rst = uri.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return rst
    }
}
