/*
 * Resolves hostnames for OkHttp through fallbacks chosen by switches that all start false:
 * HttpDnsResolver for matching hosts, then a shared address cache, then SystemDnsResolver, and
 * last Dns.SYSTEM. Successful HTTP DNS answers are cached only when caching is on, and cache reads
 * accept entries up to one hour old.
 */
package app.dns

import com.prinevo.adkx.ADKXConfig
import com.prinevo.adkx.ext.isIP
import com.prinevo.adkx.http.dns.AddressCacheEntry
import okhttp3.Dns
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * 解析域名
 *
 * 根据域名是否包含 pupu
 *  1，包含且非IP（且开启httpDns）：httpDns、缓存dns、系统dns
 *  2，不包含：缓存dns、系统dns
 */
object CachedDnsResolver : Dns {
    // 解析开关
    private var useHttpDns = false
    private var useSystemDns = false
    private var useCache = false
    @Volatile
    private var bypassHttpDns = false
    private val systemResolver = SystemDnsResolver

    private val cache = ConcurrentHashMap<String, AddressCacheEntry>() // 域名解析结果缓存

    fun setHttpDnsEnabled(enabled: Boolean) {
        useHttpDns = enabled
    }

    fun setSystemDnsEnabled(enabled: Boolean) {
        useSystemDns = enabled
    }

    fun setCacheEnabled(enabled: Boolean) {
        useCache = enabled
    }

    fun setBypassHttpDns(enabled: Boolean) {
        bypassHttpDns = enabled
    }

    fun isBypassHttpDns(): Boolean {
        return bypassHttpDns
    }

    @Synchronized
    fun getCached(hostname: String): AddressCacheEntry? {
        return cache[hostname]
    }

    @Synchronized
    fun putCache(hostname: String, addresses: AddressCacheEntry) {
        cache[hostname] = addresses
    }

    /**
     * Example: an entry resolved 30 minutes ago gives a diff of 1,800,000 ms, under the one-hour
     * limit of 3,600,000, so it is still used.
     */
    fun isExpired(resolveTime: Long): Boolean {
        val now = System.currentTimeMillis()
        val diff = now - resolveTime
        return diff > 3600000L
    }

    private fun log(s: String) {
        if (ADKXConfig.debugable) {
            println(s)
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // Hosts for which isIP() is true skip both HTTP DNS and the cache and go straight to
        // Dns.SYSTEM.
        val viaHttpDns = useHttpDns && "$hostname".contains("pupu") && !hostname.isIP() && !bypassHttpDns
        if (viaHttpDns) { // 匹配域名
            // 第一种优先尝试：HTTPDNS
            log("解析：$hostname")
            val result = HttpDnsResolver().resolve(hostname)
            if (null != result) {
                val addresses = result.addressList
                // An empty list counts as a failure and falls through to the cache and system
                // steps.
                if (addresses.isNotEmpty()) {
                    if (useCache) {
                        runCatching { putCache(hostname, result) }
                    }
                    return addresses
                }
            }
        }

        // 第二种：缓存或系统DNS解析
        if (!hostname.isIP()) {
            if (viaHttpDns) {
                log("${hostname}解析失败, 交给系统解析")
                CurlChannel.INSTANCE.postCurl()
            }
            if (useCache) {
                // runCatching is inline, so the return inside it exits lookup itself; a thrown
                // error only skips the cache step.
                runCatching {
                    val cache = getCached(hostname)
                    if (cache != null) {
                        if (cache.addressList.isNotEmpty()) {
                            if (!isExpired(cache.resolveTime)) {
                                return cache.addressList
                            }
                        }
                    }
                }
            }
            if (useSystemDns) {
                // SystemDnsResolver throws rather than return an empty list, so the last line runs
                // only when system DNS is off or isIP() is true.
                return systemResolver.lookup(hostname)
            }
        }

        // 所有尝试都失败后，系统默认解析
        return Dns.SYSTEM.lookup(hostname)
    }
}
