/*
 * Pairs a resolution timestamp in milliseconds with its resolved addresses.
 */
package com.prinevo.adkx.http.dns

import java.net.InetAddress

data class AddressCacheEntry(val resolveTime: Long, val addressList: List<InetAddress>)
