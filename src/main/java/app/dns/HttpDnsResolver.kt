/*
 * Resolves a hostname by asking a list of HTTP DNS servers in turn, caching successful answers for
 * one minute in a cache shared by all instances. The iterator index is never reset, so an instance
 * can walk the server list only once. resolve serializes work per hostname with a lock, checks the
 * shared cache, and on a miss calls resolveViaHttpDns. That method takes the next server and
 * recurses onto the following one after any failure until the list runs out, then returns an entry
 * with an empty address list.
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
import com.prinevo.plutter_network.dns.HttpDnsServers
import org.json.JSONObject
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import java.lang.reflect.Type
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * 多HTTPDNS域名互备解析
 */
class HttpDnsResolver : Iterator<DnsServer> {

    /**
     * Position of the next server to query; starts at 0 for each instance.
     */
    private var index = 0

    override fun hasNext(): Boolean {
        return index < servers.size
    }

    override fun next(): DnsServer {
        if (!hasNext()) {
            throw ArrayIndexOutOfBoundsException()
        }
        return servers[index++]
    }

    class AddressListTypeToken : TypeToken<PuPuResponse2<List<String>>>()

    // 第1级：缓存
    private fun getCachedEntry(host: String): AddressCacheEntry? {
        return synchronized(cacheLock) {
            return@synchronized cache[host]
        }
    }

    // 第2级：HTTPDNS解析，失败时依次尝试下一个服务器
    private fun resolveViaHttpDns(host: String): AddressCacheEntry {
        var cacheEntry = AddressCacheEntry(System.currentTimeMillis(), emptyList())
        try {
            val builder = Request.Builder()
            // With the list exhausted, server is null, the request block is skipped and the empty
            // entry ends the recursion, so depth is bounded by the server count.
            val server = if (hasNext()) next() else null
            var serverUrl = ""
            if (server != null) {
                serverUrl = server.ip
                var hostHeader = server.host
                if (hostHeader != null) {
                    builder.header("Host", hostHeader)
                }
                log("$host" + "开始解析，DNS：$serverUrl")
                val request = builder
                    .url("$serverUrl/httpdns/resolve?domain=$host")
                    .get()
                    .build()

                // 执行请求
                val response = httpClient.newCall(request).execute()

                if (response.code == HttpStatus.HTTP_SUCCESS) { // 成功
                    val body = response.body
                    if (body != null) {
                        // body.string() reads and closes the body, so only the non-200 branch
                        // needs an explicit close.
                        val responseString = body.string()
                        if (responseString.isNotNullAndNotEmpty()) {
                            val type: Type = AddressListTypeToken().type
                            val result = Gson().fromJson<PuPuResponse2<List<String>>>(responseString, type)
                            val list = result.data
                            // A missing or empty data list counts as a failure and moves on to the
                            // next server.
                            if (list.isNullOrEmpty()) {
                                cacheEntry = resolveViaHttpDns(host)
                                log("$host" + "解析失败，解析结果为空")
                            } else {
                                val newList = mutableListOf<InetAddress>()
                                for (item in list) {
                                    if (item.isNotNullAndNotEmpty()) {
                                        // Each returned string goes through getAllByName and the
                                        // results are flattened into one list; an exception here
                                        // discards the partial list and moves to the next server.
                                        val addresses = InetAddress.getAllByName(item.trim())
                                        newList.addAll(addresses)
                                    }
                                }
                                cacheEntry = AddressCacheEntry(System.currentTimeMillis(), newList)
                                // Only this branch writes the cache; the failure paths never do,
                                // so a later call queries the servers again.
                                putCache(host, cacheEntry)
                                log("$host" + "-DNS:${request.url}　解析结果：${list.toJsonString()}")
                            }
                        } else {
                            cacheEntry = resolveViaHttpDns(host)
                        }
                    } else {
                        log("$host" + "解析失败，响应body空")
                        cacheEntry = resolveViaHttpDns(host)
                    }
                } else {
                    log("$host" + "解析失败，响应${response.code}")
                    response.close()
                    cacheEntry = resolveViaHttpDns(host)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            log("$host" + "请求解析失败：${e.message}")
            cacheEntry = resolveViaHttpDns(host)
        }
        return cacheEntry
    }

    companion object {
        /**
         * One lock per hostname, created on demand and never removed.
         */
        private val locks = ConcurrentHashMap<String, ReentrantLock>()
        private val cache = ConcurrentHashMap<String, AddressCacheEntry>()
        private val cacheLock = Any()
        /**
         * callTimeout caps each server attempt at 450 ms end to end, and with retries off a
         * failing server is left at once; e.g. three unreachable servers cost about 1.35 s before
         * the empty entry returns.
         */
        private val httpClient =
            OkHttpClient.Builder()
                .connectTimeout(500L, TimeUnit.MILLISECONDS)
                .readTimeout(450L, TimeUnit.MILLISECONDS)
                .writeTimeout(450L, TimeUnit.MILLISECONDS)
                .callTimeout(450L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .connectionPool(ConnectionPool(5, 55, TimeUnit.SECONDS)) // 对连接池做统一限制
                .addInterceptor(PuPuHttpInterceptor())
                .addInterceptor(APMNetEventCatcher.NetEventBizInfoCatcherInterceptor(object : BizInfoConverter {
                    // Maps a JSON body to its errcode and errmsg; org.json's optInt and optString
                    // give 0 and an empty string for a missing field.
                    override fun convert(content: String): Pair<Int, String> {
                        JSONObject(content).let {
                            val code = it.optInt("errcode")
                            val msg = it.optString("errmsg")
                            return code to msg
                        }
                    }
                }))
                .eventListenerFactory(APMNetEventCatcher.NetEventCatcherFactory)
                .build()
        /**
         * Rebuilt from HttpDnsServers on every access, keeping only each entry's ip, so hasNext
         * and next see the current list.
         */
        private val servers get() = HttpDnsServers.servers.map { DnsServer(it.ip) }

        private fun isExpired(resolveTime: Long): Boolean {
            val now = System.currentTimeMillis()
            val diff = now - resolveTime
            return diff > 60000L
        }

        private fun log(s: String) {
            if (ADKXConfig.debugable) {
                println(s)
            }
        }

        private fun putCache(host: String, cacheEntry: AddressCacheEntry) {
            synchronized(cacheLock) {
                cache[host] = cacheEntry
            }
        }
    }

    /**
     * 解析域名
     *
     * @param hostname 域名
     * @return     IP 列表
     */
    fun resolve(hostname: String): AddressCacheEntry? {
        var lock: ReentrantLock? = null
        var locked = false
        var cacheEntry: AddressCacheEntry? = null
        try {
            synchronized(HttpDnsResolver::class) {
                // Creating the lock under the class monitor makes concurrent first callers for a
                // hostname share one lock.
                lock = locks[hostname] ?: ReentrantLock().also { locks[hostname] = it }
            }
            // A second caller for the same hostname waits up to 5 s and can then pick up the first
            // caller's fresh cache entry; on timeout it proceeds unlocked, and locked stays false
            // so finally skips unlock.
            locked = lock?.tryLock(5000L, TimeUnit.MILLISECONDS) == true

            // 第1级：缓存
            cacheEntry = getCachedEntry(hostname)
            if (cacheEntry != null && !isExpired(cacheEntry.resolveTime)) {
                if (ADKXConfig.debugable && !isExpired(cacheEntry.resolveTime)) {
                    log("$hostname" + "未超TTL返回缓存解析：${cacheEntry.toJsonString()}")
                }
            } else {
                // 第2级：HttpDNS解析
                cacheEntry = resolveViaHttpDns(hostname)
                log("$hostname" + "解析成功${cacheEntry.addressList}")
            }
        } catch (e: Exception) {
            // An interrupted tryLock lands here before cacheEntry is set, so the caller gets null.
            log("$hostname" + "解析失败：${e.message}")
        } finally {
            runCatching {
                if (locked) {
                    lock?.unlock()
                }
            }
        }
        return cacheEntry
    }
}
