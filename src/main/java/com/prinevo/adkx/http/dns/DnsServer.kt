/*
 * Describes one HTTP DNS server: base URL plus optional Host header value.
 */
package com.prinevo.adkx.http.dns

data class DnsServer(
    val ip: String,
    val host: String? = null,
)
