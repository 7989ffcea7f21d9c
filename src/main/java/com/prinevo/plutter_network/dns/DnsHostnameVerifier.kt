package com.prinevo.plutter_network.dns

import debug.DebugLogger
import okhttp3.internal.tls.OkHostnameVerifier
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

/**
 * Hostnames that are keys of HttpDnsInterceptor.ipToHost are checked against their mapped host
 * instead, so certificates are matched to that host rather than the IP.
 */
object DnsHostnameVerifier : HostnameVerifier {

    private val defaultVerifier = OkHostnameVerifier

    override fun verify(hostname: String, session: SSLSession): Boolean {
        // The hostname may be an IP resolved by HTTP DNS; verify against the host it was resolved from
        if (HttpDnsInterceptor.ipToHost.containsKey(hostname)) {
            val host = HttpDnsInterceptor.ipToHost[hostname]
            // The entry can be removed between containsKey and get; a null host falls back to
            // verifying the raw hostname.
            if (host != null) {
                DebugLogger.log { "域名验证取到ip:$hostname host:$host" }
                return defaultVerifier.verify(host, session)
            }
            DebugLogger.log { "域名验证未取到ip:$hostname " }
        }
        return defaultVerifier.verify(hostname, session)
    }
}
