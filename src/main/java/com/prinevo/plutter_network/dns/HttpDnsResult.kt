/*
 * Holds a resolution time, the resolved addresses and a volatile stale flag that other threads may
 * flip. ipString joins the host addresses with commas, for example two addresses give "a,b" with
 * no trailing comma.
 */
package com.prinevo.plutter_network.dns

import com.google.gson.annotations.SerializedName
import java.net.InetAddress

class HttpDnsResult(@SerializedName("r") val resolvedAt: Long, @SerializedName("al") val addressList: List<InetAddress>, @Volatile var stale: Boolean = false) {
    val ipString: String
        get() {
            val sb = StringBuilder()
            for (address in addressList) {
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }

                sb.append(address.hostAddress)
            }

            return sb.toString()
        }
}
