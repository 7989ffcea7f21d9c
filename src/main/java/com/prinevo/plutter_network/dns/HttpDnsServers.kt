/*
 * Supplies the HTTP-DNS servers to query. When the adkx.httpdns.servers system property is set,
 * each trimmed comma-separated entry becomes a server. Otherwise the three fixed servers are used.
 * The property is read again on every access.
 */
package com.prinevo.plutter_network.dns

class HttpDnsServers {
    companion object {
        private val fixedServers: List<HttpDnsServer> = listOf(
            HttpDnsServer("http://203.0.113.1:8053"),
            HttpDnsServer("http://203.0.113.2:8053"),
            HttpDnsServer("http://203.0.113.3:8053"),
        )

        /** 设置 adkx.httpdns.servers（逗号分隔的地址，与 adkx 的 HTTP-DNS 共用）时用它们代替固定的服务端 */
        val servers: List<HttpDnsServer>
            get() = System.getProperty("adkx.httpdns.servers")?.split(',')?.map { HttpDnsServer(it.trim()) }
                ?: fixedServers
    }
}
