package com.prinevo.plutter_network.dns

class HttpDnsServers {
    companion object {
        val servers: List<HttpDnsServer> = listOf(
            HttpDnsServer("http://203.0.113.1:8053"),
            HttpDnsServer("http://203.0.113.2:8053"),
            HttpDnsServer("http://203.0.113.3:8053"),
        )
    }
}
