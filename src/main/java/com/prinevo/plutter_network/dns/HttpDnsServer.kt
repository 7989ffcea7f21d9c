/*
 * Queries one HTTP-DNS endpoint, given by a base URL and an optional Host header override.
 * fetchAddresses first applies debug overrides (an artificial delay, a fixed mock address, or a
 * configured mock IP). It then issues a blocking GET to the resolve path and parses a
 * PuPuResponse2 of string addresses with Gson. Each address becomes an InetAddress tagged with the
 * queried hostname. Any non-successful status, empty body or empty node list ends in an
 * IOException.
 */
package com.prinevo.plutter_network.dns

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import com.prinevo.adkx.ext.isNotNullAndNotEmpty
import com.prinevo.adkx.http.model.PuPuResponse2
import com.prinevo.adkx.http.model.PuPuSuccessResponse
import debug.DebugLogger
import debug.DebugSwitch
import java.io.IOException
import java.net.InetAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import com.blankj.utilcode.util.GsonUtils

class HttpDnsServer(val ip: String, private val hostHeader: String? = null) {

    private fun resolveLocal(host: String): HttpDnsResult? {
        // debug: 模拟 dns 请求慢时，控制
        if (DebugSwitch.isEnabled && DebugSwitch.isSlowDns()) {
            // 这么写会阻塞 dns 请求
            try {
                DebugLogger.log { "requestDns 查询 $host 时，故意进行耗时后再发起请求（调试）" }
                // Blocks the calling thread for ten seconds; an interrupt is only printed and
                // resolution continues.
                Thread.sleep(10000)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        // debug: dns 伪装
        if (DebugSwitch.isEnabled && DebugSwitch.isMockLocal()) {
            val now = SystemClock.elapsedRealtime()
            val addrList = ArrayList<InetAddress>()
            // getByAddress attaches the host name to the raw bytes without any name lookup.
            val addr = InetAddress.getByAddress(host, ipToBytes("10.0.248.232"))
            addrList.add(addr)
            return HttpDnsResult(now, addrList)
        }

        // debug: dns 临时替换 ip
        if (DebugSwitch.isEnabled && DebugSwitch.mockIp().isNotNullAndNotEmpty()) {
            val now = SystemClock.elapsedRealtime()
            val addrList = ArrayList<InetAddress>()
            val addr = InetAddress.getByAddress(host, ipToBytes(DebugSwitch.mockIp()))
            addrList.add(addr)
            return HttpDnsResult(now, addrList)
        }

        return null
    }


    @Throws(IOException::class)
    fun fetchAddresses(okHttpClient: OkHttpClient, hostname: String): HttpDnsResult {
        // 处理用于 debug 的 DNS 映射
        val debugRes = resolveLocal(hostname)
        if (debugRes != null) {
            return debugRes
        }

        // ip already includes scheme and port, so the query is built by appending the path to it
        // directly.
        val url = "$ip/httpdns/resolve?domain=$hostname"
        val builder = Request.Builder().apply {
            hostHeader?.let { addHeader("Host", it) }
        }
        val request = builder.url(url)
            .get()
            .build()
        // execute() is synchronous, so the caller's thread waits for the DNS server.
        val response = okHttpClient.newCall(request).execute()
        val isSuc = response.isSuccessful

        var content = ""
        if (isSuc) {
            DebugLogger.log { "拉取成功:$hostname IP:$ip" }
            response.body?.let { body ->
                content = body.string()
                if (content.isNotEmpty()) {
                    val puBaseResponse: PuPuResponse2<List<String>> = GsonUtils.fromJson(
                        content,
                        object : TypeToken<PuPuResponse2<List<String>>>() {}.type
                    )
                    PuPuSuccessResponse(puBaseResponse).body?.let { nodes ->
                        if (nodes.isNotEmpty()) {
                            val list = ArrayList<InetAddress>()
                            for (node in nodes) {
                                // Empty strings are skipped, so a list of only empty nodes still
                                // returns a result with no addresses.
                                if (node.isNotEmpty()) {
                                    val addr = InetAddress.getByAddress(hostname, ipToBytes(node))
                                    list.add(addr)
                                }
                            }
                            // body.string() has already read and closed the body, so this early
                            // return needs no close().
                            return HttpDnsResult(SystemClock.elapsedRealtime(), list)
                        }
                    }
                }
            }
        }

        // Closes the response on every path that did not yield a result before failing.
        response.close()
        throw IOException("请求错误httpDns错误 suc:$isSuc  content:$content")
    }

    private fun ipToBytes(address: String): ByteArray {
        return address.split(".").map { it.toInt().toByte() }.toByteArray()
    }

}
