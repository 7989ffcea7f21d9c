/*
 * Plugs HTTP DNS into OkHttp's Dns interface and falls back to the system resolver whenever HTTP
 * DNS is skipped or returns no addresses.
 */
package com.prinevo.adkx.http.dns

import com.prinevo.adkx.ADKXConfig
import com.prinevo.adkx.ext.isIP
import okhttp3.Dns
import java.net.InetAddress

object HttpDns: Dns{

    override fun lookup(hostname: String): List<InetAddress> {
        // Only non-IP hostnames containing "pupu" use HTTP DNS.
        if (hostname.isIP().not() && hostname.contains("pupu")){
            log("解析：${hostname}")
            // A fresh resolver per lookup restarts the server cursor while sharing the cache.
            DNSResolver().getAddressByName(hostname)?.let {
                if (it.addressList.isNotEmpty())
                    return it.addressList
            }
        }
        if (ADKXConfig.debugable){
            log(hostname + "解析失败, 交给系统解析")
        }
        return Dns.SYSTEM.lookup(hostname)
    }

    private fun log(message: String){
        if(ADKXConfig.debugable){
            println(message)
        }
    }

}
