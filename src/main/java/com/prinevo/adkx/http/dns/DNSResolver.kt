/*
 * Resolves hostnames through HTTP DNS servers and keeps a per-host cache and per-host locks.
 * getAddressByName takes the hostname's lock and returns the cached entry while it is younger than
 * TTL. Otherwise it calls getAddressFromHttpDns, which walks the server list through the class's
 * own Iterator cursor, one server per recursive call. The walk stops when a response yields
 * addresses or the list runs out. Cache, locks and the HTTP client live in the companion, so every
 * instance shares them, while the cursor belongs to one instance.
 */
package com.prinevo.adkx.http.dns

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinevo.adkx.ADKXConfig
import com.prinevo.adkx.ext.isNotNullAndNotEmpty
import com.prinevo.adkx.ext.toJsonString
import com.prinevo.adkx.http.HttpStatus
import com.prinevo.adkx.http.PuPuHttpInterceptor
import com.prinevo.adkx.http.model.PuPuResponse2
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.InetAddress
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * HttpDNS 解析域名记录
 */
class DNSResolver : Iterator<DnsServer> {

    /**
     * Callers for the same hostname run one at a time, so a caller that waited on the lock usually
     * finds the entry the previous one just cached.
     */
    fun getAddressByName(hostname: String): AddressCacheEntry? {
        var result: AddressCacheEntry? = null
        // Class-level synchronized makes the get-then-put of the lock atomic; without it two
        // threads could each create a lock for the same host and resolve in parallel.
        val lock = synchronized(DNSResolver::class) {
            var lock2 = sLock[hostname]
            if (lock2 == null) {
                lock2 = ReentrantLock()
                sLock[hostname] = lock2
            }
            lock2
        }
        lock.lock()
        try {
            result = getAddressFromCache(hostname)
            // A stale entry is overwritten, not removed; getAddressFromHttpDns returns an entry
            // even when it resolved nothing, possibly with an empty address list.
            if (result == null || isOverTTL(result.resolveTime)) {
                result = getAddressFromHttpDns(hostname)
                if (ADKXConfig.debugable) {
                    log(hostname + "解析成功" + result.addressList)
                }
            }
            else if (isOverTTL(result.resolveTime).not() && ADKXConfig.debugable) {
                log(hostname + "未超TTL返回缓存解析：" + result.toJsonString())
            }
        } catch (e: Exception) {
            if (ADKXConfig.debugable) {
                log("${hostname}解析失败：${e.message}")
            }
        } finally {
            lock.unlock()
        }
        return result
    }

    /**
     * 从HTTPDNS缓存中获取域名解析地址
     */
    private fun getAddressFromCache(hostname: String) = sAddressCache[hostname]

    /**
     * 从HTTPDNS获取域名
     */
    private fun getAddressFromHttpDns(hostname: String): AddressCacheEntry {
        // Fallback result stamped now with no addresses; it is what comes back once every server
        // has failed.
        var addressCacheEntry = AddressCacheEntry(System.currentTimeMillis(), emptyList())
        try {
            // HTTPDNS服务端地址
            var dns: DnsServer? = null
            val builder = Request.Builder()
            // Each call consumes one server, so each recursive retry below moves on to the next
            // one, and recursion depth is bounded by the list size.
            dns = if(hasNext()) next() else null
            if(dns != null) {
                val ip = dns.ip
                val domain = dns.host
                if(domain != null)
                    // The URL targets the server address, so an optional host name travels in the
                    // Host header instead.
                    builder.addHeader("Host", domain)

                log(hostname + "开始解析，DNS：" + ip)

                val request = builder.url("$ip/httpdns/resolve?domain=$hostname").get().build()
                val response = okHttpClient.newCall(request).execute()
                if(response.code == HttpStatus.HTTP_SUCCESS){
                    val responseBody = response.body
                    // string() reads and closes the body; a null or empty body sends the lookup to
                    // the next server.
                    responseBody?.string()?.run{
                        if(isNotNullAndNotEmpty().not()) {
                            addressCacheEntry = getAddressFromHttpDns(hostname)
                            return addressCacheEntry
                        }
                        // The anonymous TypeToken subclass keeps the nested generic type, so Gson
                        // can build PuPuResponse2 with a List<String> payload.
                        val type = object : TypeToken<PuPuResponse2<List<String>>>() {}.type
                        val entity = Gson().fromJson<PuPuResponse2<List<String>>>(this, type)
                        val data = entity.data
                        if (data.isNullOrEmpty()){
                            addressCacheEntry = getAddressFromHttpDns(hostname)
                            log("${hostname}解析失败，解析结果为空")
                            return addressCacheEntry
                        }
                        var results: MutableList<InetAddress> = mutableListOf()
                        data.forEach {
                            if(it.isNotNullAndNotEmpty()){
                                // For an IP literal, getAllByName parses the address without a
                                // network lookup; blank entries are skipped.
                                val addresses = InetAddress.getAllByName(it.trim())
                                results.addAll(addresses)
                            }
                        }
                        // 构建域名解析地址实体
                        addressCacheEntry = AddressCacheEntry(System.currentTimeMillis(),results)
                        // Only a parsed response is cached here, timestamped after its addresses
                        // were built.
                        sAddressCache.put(hostname, addressCacheEntry)
                        if(ADKXConfig.debugable)
                            log("${hostname}-DNS:${request.url}　解析结果：${data.toJsonString()}")
                    } ?: run {
                        log("${hostname}解析失败，响应body空")
                        addressCacheEntry = getAddressFromHttpDns(hostname)
                        return addressCacheEntry
                    }
                }
                else {
                    if (ADKXConfig.debugable)
                        log("${hostname}解析失败，响应${response.code}")
                    // Closing the failed response frees its connection before the next server is
                    // tried.
                    response.close()
                    addressCacheEntry = getAddressFromHttpDns(hostname)
                }
            } else {
                // No server left, so the empty entry is cached; until TTL passes this host yields
                // no addresses here and HttpDns uses the system resolver.
                sAddressCache.put(hostname, addressCacheEntry)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (ADKXConfig.debugable)
                log("${hostname}请求解析失败：${e.message}")
            // Any network or parse error also moves on to the next server.
            addressCacheEntry = getAddressFromHttpDns(hostname)
        }
        return addressCacheEntry
    }

    /**
     * 是否超过TTL
     */
    private fun isOverTTL(lastResolvedTime: Long) = System.currentTimeMillis() - lastResolvedTime > TTL

    private fun log(message: String){
        if(ADKXConfig.debugable){
            println(message)
        }
    }

    /**
     * Cursor into dnsServerList for this instance; it is never reset, so one instance walks the
     * servers only once.
     */
    private var index = 0
    /**
     * dnsServerList is rebuilt from the adkx.httpdns.servers property on every access, so each
     * hasNext and next reads the property anew.
     */
    override fun hasNext(): Boolean {
        return index < dnsServerList.size
    }

    override fun next(): DnsServer {
        if (!hasNext())
            throw  ArrayIndexOutOfBoundsException()
        return dnsServerList[index++]
    }

    /**
     * Shared across instances, so a new resolver per lookup still sees the same cache and locks.
     */
    companion object {
        /**
         * 域名解析锁
         */
        private val sLock = ConcurrentHashMap<String, ReentrantLock>()
        /**
         * 域名解析缓存
         */
        private val sAddressCache = ConcurrentHashMap<String, AddressCacheEntry>()
        /** HTTP请求client */
        private val okHttpClient: OkHttpClient = run {
            // Tight timeouts cap each server attempt at 450 ms, and disabled retry sends a
            // connection failure straight to the next server instead of repeating the same one.
            val builder = OkHttpClient.Builder()
                .callTimeout(450, TimeUnit.MILLISECONDS)
                .connectTimeout(150, TimeUnit.MILLISECONDS)
                .writeTimeout(150, TimeUnit.MILLISECONDS)
                .readTimeout(150, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(PuPuHttpInterceptor(0))
            // Keeps up to 5 idle connections for 55 seconds.
            builder.connectionPool(ConnectionPool(5, 55, TimeUnit.SECONDS))
            builder.build()
        }
        /**
         * Default servers, used when the system property is unset.
         */
        private val fixedDnsServerList = mutableListOf<DnsServer>().apply {
            add(DnsServer("http://203.0.113.1:8053"))
            add(DnsServer("http://203.0.113.2:8053"))
            add(DnsServer("http://203.0.113.3:8053"))
        }
        /** 设置 adkx.httpdns.servers（逗号分隔的地址）时用它们代替固定的服务端 */
        private val dnsServerList: List<DnsServer>
            get() = System.getProperty("adkx.httpdns.servers")?.split(',')?.map { DnsServer(it.trim()) }
                ?: fixedDnsServerList
        /**
         * 过期时间-60s
         */
        private const val TTL = 60000
    }
}
