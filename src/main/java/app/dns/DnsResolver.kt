/*
 * Resolves hostnames by querying a fixed list of HTTP DNS servers, and caches each answer for the
 * whole process for 60 seconds. resolve holds a per-hostname lock and returns a fresh cached entry
 * if there is one. Otherwise it calls resolveViaServers, which asks the next untried server and
 * recurses to the following one after an exception, a non-success status, an empty body or an
 * empty answer. The server cursor belongs to each instance, while the locks, cache, HTTP client
 * and server list live in the companion object and are shared by all instances.
 */
package app.dns

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinevo.adkx.ADKXConfig
import com.prinevo.adkx.ext.isNotNullAndNotEmpty
import com.prinevo.adkx.ext.toJsonString
import com.prinevo.adkx.http.HttpStatus
import com.prinevo.adkx.http.PuPuHttpInterceptor
import com.prinevo.adkx.http.dns.AddressCacheEntry
import com.prinevo.adkx.http.dns.DnsServer
import com.prinevo.adkx.http.model.PuPuResponse2
import com.prinevo.infra.apm.apis.APMNetEventCatcher
import com.prinevo.infra.apm.apis.BizInfoConverter
import org.json.JSONObject
import y8.b0_2
import y8.z_2
import java.net.InetAddress
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

internal class DnsResolver : Iterator<DnsServer> {

    /**
     * Advanced only by next and never reset, so an instance tries each server at most once in its
     * lifetime.
     */
    private var nextIndex:Int = 0

    override fun next(): DnsServer {
        if (!hasNext()) {
            throw ArrayIndexOutOfBoundsException()
        }
        return dnsServers[nextIndex++]
    }

    override fun hasNext(): Boolean {
        return nextIndex < dnsServers.size
    }

    private fun getCachedEntry(hostname: String): AddressCacheEntry? {
        return addressCache[hostname]
    }

    /**
     * Each call consumes one server, so with three servers failing there are three requests and a
     * fourth call that finds none and returns the empty entry. Every failure branch adopts the
     * recursive result, so the caller gets the first usable answer or that empty entry.
     */
    private fun resolveViaServers(hostname: String):AddressCacheEntry{
        var entry = AddressCacheEntry(System.currentTimeMillis(), emptyList())
        try {
            val requestBuilder = b0_2.a_2()
            val currentServer = if (hasNext()) {
                // 有可用DNS服务器则取下一个访问
                this.next()
            } else {
                // The empty entry is cached with the current time, so resolve serves it as a fresh
                // hit for 60 seconds instead of asking again.
                addressCache[hostname] = entry
                null
            }

            currentServer?.let {
                val ip = it.ip
                val host = it.host
                if (host != null) {
                    // 如果DNS服务器指定了host，则加入Host头
                    requestBuilder.a("Host", host)
                }
                val debugable = ADKXConfig.debugable
                if (debugable) {
                    debugLog("${hostname}开始解析，DNS：${ip}")
                }
                // The URL is the server's ip string, the resolve path, and hostname as the domain
                // value, inserted without escaping.
                val request = requestBuilder
                    .w("$ip/httpdns/resolve?domain=$hostname")
                    .g()
                    .b()
                val response = httpClient.a(request).E()
                when (response.g()) {
                    HttpStatus.HTTP_SUCCESS -> response.a()?.run {
                        val httpResponseString = string()
                        if (httpResponseString.isNotNullAndNotEmpty()) {
                            // Malformed JSON makes Gson throw, and the catch below then moves on
                            // to the next server.
                            val dnsResponse = Gson().fromJson<PuPuResponse2<List<String>>>(
                                httpResponseString, object : TypeToken<PuPuResponse2<List<String>>>() {}.type
                            )
                            val dnsResolveResults = dnsResponse.data
                            if (dnsResolveResults.isNullOrEmpty()) {
                                entry = resolveViaServers(hostname)
                                debugLog("${hostname}解析失败，解析结果为空")
                            } else {
                                val addressList = mutableListOf<InetAddress>()
                                // Blank items are skipped and the rest are trimmed and expanded by
                                // InetAddress.getAllByName, so one item may give several
                                // addresses; an item that cannot be resolved throws, which
                                // discards the whole answer.
                                dnsResolveResults.forEach {
                                    if (it.isNotNullAndNotEmpty()) {
                                        val addresses = InetAddress.getAllByName(it.trim())
                                        addressList.addAll(addresses)
                                    }
                                }
                                // Only this branch caches a populated entry, and its 60-second
                                // window starts when the answer is parsed.
                                entry = AddressCacheEntry(System.currentTimeMillis(), addressList)
                                addressCache[hostname] = entry
                                if (ADKXConfig.debugable) {
                                    debugLog("${hostname}-DNS:${request.k()}　解析结果：${dnsResolveResults.toJsonString()}")
                                }
                            }
                        } else {
                            entry = resolveViaServers(hostname)
                        }
                    } ?: run {
                        debugLog("${hostname}解析失败，响应body空")
                        entry = resolveViaServers(hostname)
                    }
                    else -> {
                        if (ADKXConfig.debugable) {
                            debugLog("${hostname}解析失败，响应${response.g()}")
                        }
                        response.close()
                        entry = resolveViaServers(hostname);
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            if (ADKXConfig.debugable) {
                debugLog("${hostname}请求解析失败：${e.message}")
            }
            entry = resolveViaServers(hostname);
        }
        return entry
    }

    /**
     * The comparison is strict, so an entry exactly 60000 ms old is still fresh and one 60001 ms
     * old is expired.
     */
    private fun isExpired(timestamp: Long): Boolean {
        return System.currentTimeMillis() - timestamp > 60000L
    }

    private fun debugLog(msg:String){
        if (ADKXConfig.debugable) {
            println(msg)
        }
    }

    /**
     * A second thread asking for the same hostname waits on the lock and then usually finds the
     * entry the first thread cached. The result is null only if resolveViaServers throws; an entry
     * with an empty address list means no server gave a usable answer.
     */
    fun resolve(hostname: String): AddressCacheEntry? {
        // 获取HOST对应的锁
        val hostLock: ReentrantLock
        var entry: AddressCacheEntry? = null
        //资源在多线程之间的共享和同步问题，必须要使用相关的同步机制加锁保护，否则会出现意想不到负面结果，出现各种各样的情况
        synchronized(DnsResolver::class){
            // Holding the class monitor makes lookup-or-create atomic, so two threads never get
            // different locks for one hostname.
            hostLock = hostLocks[hostname] ?: ReentrantLock().also { hostLocks[hostname] = it }
        }
        // 加锁
        hostLock.lock()

        try {
            entry = getCachedEntry(hostname)

            if (entry !== null && !isExpired(entry.resolveTime)) {
                if(ADKXConfig.debugable && !isExpired(entry.resolveTime)){
                    debugLog("${hostname}未超TTL返回缓存解析：${entry.toJsonString()}")
                }
            } else {
                entry = resolveViaServers(hostname)
                if (ADKXConfig.debugable) {
                    debugLog("${hostname}解析成功${entry.addressList}")
                }
            }
        } catch (e: Exception) {
            if (ADKXConfig.debugable) {
                debugLog("${hostname}解析失败：${e.message}")
            }
        } finally {
            // 解锁
            hostLock.unlock()
        }
        return entry
    }

    companion object {

        private val hostLocks = ConcurrentHashMap<String, ReentrantLock>()
        private val addressCache = ConcurrentHashMap<String, AddressCacheEntry>()

        // 请求HTTPDNS服务使用的客户端
        private val httpClient = z_2.a_2()
            .e(500, TimeUnit.MILLISECONDS)
            .f(450, TimeUnit.MILLISECONDS)
            .W(450, TimeUnit.MILLISECONDS)
            .u0(450, TimeUnit.MILLISECONDS)
            .X(false)
            .g(y8.k_2(5, 55, TimeUnit.SECONDS))
            .a(PuPuHttpInterceptor(0))
            .a(APMNetEventCatcher.NetEventBizInfoCatcherInterceptor(object : BizInfoConverter {
                // Feeds errcode and errmsg to the APM interceptor. Missing keys give the defaults
                // of optInt and optString, and text that is not a JSON object makes JSONObject
                // throw.
                override fun convert(content: String): Pair<Int, String> {
                    val jsonObject = JSONObject(content)
                    return Pair(jsonObject.optInt("errcode"), jsonObject.optString("errmsg"))
                }
            }))
            .l(APMNetEventCatcher.NetEventCatcherFactory)
            .c()

        private val dnsServers = mutableListOf<DnsServer>()

        /**
         * Servers are tried in this order.
         */
        init {
            dnsServers.add(DnsServer("http://203.0.113.1:8053"))
            dnsServers.add(DnsServer("http://203.0.113.2:8053"))
            dnsServers.add(DnsServer("http://203.0.113.3:8053"))
        }
    }
}
