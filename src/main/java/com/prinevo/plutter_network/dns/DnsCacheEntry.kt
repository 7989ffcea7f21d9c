/*
 * Gson-serialisable pairing of a host name with its HTTP-DNS result, stored under short JSON keys.
 */
package com.prinevo.plutter_network.dns

import com.google.gson.annotations.SerializedName

class DnsCacheEntry {
    @SerializedName("h")
    var host: String = ""
    @SerializedName("a")
    var result: HttpDnsResult? = null
}
