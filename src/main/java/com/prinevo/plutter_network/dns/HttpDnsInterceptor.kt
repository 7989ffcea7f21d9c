/*
 * OkHttp interceptor that sends eligible requests to resolved IP addresses while keeping the
 * original name in the Host header. It falls back to a normal hostname request when an IP attempt
 * fails. A request passes a global switch, a host filter and a per-host backoff check before
 * resolution. It then tries each address in order and returns the first response. An SSLException
 * on an IP puts the host into backoff in the shared DnsBackoffManager, and a successful IP
 * response clears it. ipToHost is a public shared map that records which host each tried IP
 * belongs to.
 */
package com.prinevo.plutter_network.dns

import android.os.SystemClock
import com.prinevo.adkx.ext.isIP
import debug.DebugLogger
import debug.DebugSwitch
import debug.ErrorLogger
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import app.dns.CachedDnsResolver
import okhttp3.Interceptor
import okhttp3.Response

/**
 * HttpDns解析拦截器
 */
object HttpDnsInterceptor : Interceptor {

    private val resolver = DnsResolver()

    private val failureTracker = DnsBackoffManager()

    /**
     * Filled with every IP that is attempted and never cleared here; if two hosts resolve to the
     * same IP, the last one written wins.
     */
    val ipToHost = ConcurrentHashMap<String, String>()

    /**
     * Eligible hosts contain the marker substring, contain neither "oss" nor "aliyuncs", and are
     * not already IP literals.
     */
    private fun shouldUseHttpDns(host: String) =
        host.contains("examplemall") && !host.contains("oss") && !host.contains("aliyuncs") && !host.isIP()

    /**
     * Returns null when the resolver has no answer; the call is timed with uptimeMillis only for
     * the debug log.
     */
    private fun resolveIps(host: String): List<InetAddress>? {
        // 获取 host 对应的 ip 列表
        val startTime = SystemClock.uptimeMillis()
        val ipInfo = resolver.resolveHost(host)
        val addrList = if (ipInfo != null) {
            ipInfo.addressList
        } else {
            null
        }
        val endTime = SystemClock.uptimeMillis()
        // 打印测试
        if (ipInfo != null) {
            DebugLogger.log { "getAddressByName($host) 成功，花费 ${endTime - startTime}, ip:${ipInfo.ipString}" }
        } else {
            DebugLogger.log { "getAddressByName($host) 失败，花费 ${endTime - startTime}" }
        }
        return addrList
    }

    /**
     * Returns null only after an SSLException, including the simulated handshake failure in debug
     * builds, and records backoff for the host. Any other failure is rethrown. Because runCatching
     * and onFailure are inline, the return null exits this method, so getOrNull only ever sees a
     * successful response.
     */
    private fun tryRequestByIp(host: String, ip: String, chain: Interceptor.Chain): Response? {
        val request = chain.request()
        val url = request.url
        val response = runCatching {
            val newUrl = url.newBuilder().host(ip).build()
            if (DebugSwitch.isEnabled && DebugSwitch.isSimulateSslError()) {
                throw SSLHandshakeException("simulate ssl exception")
            }
            // The URL host becomes the IP, but the "host" header carries the original domain so
            // the server still sees the intended name.
            chain.proceed(
                request.newBuilder()
                    .url(newUrl)
                    .header("host", host)
                    .build()
            )
        }.onFailure {
            if (it is SSLException) {
                failureTracker.recordBackoff(host)

                val msg = "url: $url, host: $host, ip: $ip"
                ErrorLogger.log("HttpDnsInterceptor", "tryRequestByIP", msg, "HttpDNS cert check fail", it)
                // 捕获到此异常后，放弃此 ip 的请求
                return null
            } else {
                throw it
            }
        }.getOrNull()

        return response
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            // 如果不需要走 httpDns，直接走接下来的拦截器
            if (!CachedDnsResolver.isBypassHttpDns()) {
                return chain.proceed(chain.request())
            }

            val request = chain.request()
            val host = request.url.host
            // 是否用 HttpDns
            if (!shouldUseHttpDns(host)) {
                return chain.proceed(request)
            }

            // While the host is in backoff after an SSL failure, requests skip IP rewriting and
            // use the domain directly.
            if (failureTracker.shouldUseHost(host)) {
                DebugLogger.log { "dns 处理冷却中，强制使用域名:$host 请求，不使用ip请求" }
                return chain.proceed(request)
            }

            // 获取 host 对应的 ip 列表
            val addrList = resolveIps(host) ?: ArrayList()

            // 遍历每个 ip，直到请求成功
            for (addr in addrList) {
                // An address with a null hostAddress is skipped without being recorded or tried.
                val ip = addr.hostAddress
                if (ip != null) {
                    ipToHost[ip] = host

                    val response = tryRequestByIp(host, ip, chain)
                    if (response != null) {
                        // 判断成功，移除缓存
                        failureTracker.removeBackoff(host)
                        return response
                    }

                    // 否则打印日志，继续处理下个 ip
                    DebugLogger.log { "请求异常:$ip ip:$ip host:$host" }
                }
            }

            // 优雅降级，ip 请求失败，走普通 Dns 解析请求
            DebugLogger.log { if (addrList.isEmpty()) "ip列表为空，降为普通请求" else "ip请求失败，降为普通请求" }
            // Reached both when resolution gave no addresses and when every IP attempt ended in an
            // SSLException.
            return chain.proceed(request)
        } catch (e: IOException) {
            // IOExceptions pass through unchanged. Any other exception is rethrown as an
            // IOException carrying its message, or a fixed fallback text when the message is null.
            throw e
        } catch (e: Exception) {
            throw IOException(e.message ?: "网络异常")
        }
    }
}
