/*
 * Resolves hostnames to HttpDnsResult values through three levels: an in-memory map, a disk cache
 * read through HttpDnsCache, and a network query that walks a list of HTTP DNS servers.
 * resolveHost locks per host. It returns a memory hit at once, even a stale one, and then
 * refreshes it in the background. A disk hit is used once and also refreshed in the background.
 * Only when neither cache has the host does the caller block, for at most two seconds, on a
 * network fetch. Every network result goes into the memory map, and the whole map is handed to the
 * disk cache. Per-host AtomicBoolean flags let background refreshes skip hosts already being
 * fetched, and logResolveError picks the logging path from the exception type.
 */
package com.prinevo.plutter_network.dns

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonSyntaxException
import com.prinevo.infra.apm.apis.APMNetEventCatcher
import com.prinevo.infra.apm.apis.BizInfoConverter
import debug.DebugLogger
import common.DnsEnv
import debug.ErrorLogger
import io.reactivex.Observable
import java.io.InterruptedIOException
import java.net.ConnectException
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.schedulers.Schedulers
import task.TaskExecutor
import okhttp3.OkHttpClient

internal class DnsResolver {
    companion object {
        /**
         * Number of extra full passes over the server list after the first one, so each server can
         * be asked up to twice.
         */
        private const val DNS_RQUEST_TIMES = 1
        /**
         * Upper bound in milliseconds that resolveHost blocks on a network query when both caches
         * miss.
         */
        private const val DNS_SYNC_DELAY_TIMEOUT = 2000L
    }

    /**
     * Keyed by the lowercased, trimmed host. Entries are never removed here, only replaced by
     * newer results or marked stale.
     */
    private val memoryCache = ConcurrentHashMap<String, HttpDnsResult>()
    /**
     * 3 days, that is 3*24*60*60*1000 = 259,200,000 ms. It is used only as the age limit passed to
     * HttpDnsCache.loadCache, not for memory entries.
     */
    private var cacheTtlMillis: Long = 3 * 24 * 60 * 60 * 1000L
    /**
     * Must stay declared above httpClient, because Kotlin runs property initializers in order and
     * createHttpClient reads this value.
     */
    private var connectTimeoutMillis: Long = 500L
    /**
     * A host gets a flag only once isQueryInFlight has been called for it. Until then, mark and
     * clear do nothing for that host.
     */
    private val inFlightFlags = ConcurrentHashMap<String, AtomicBoolean>()
    private var httpClient: OkHttpClient = createHttpClient()
    /**
     * A getter, so HttpDnsServers.servers is read again on every access rather than captured once.
     */
    private val defaultServers get() = HttpDnsServers.servers
    private val customServers = ArrayList<HttpDnsServer>()

    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(APMNetEventCatcher.NetEventBizInfoCatcherInterceptor(object : BizInfoConverter {
                override fun convert(content: String): Pair<Int, String> {
                    val jsonObject = JSONObject(content)
                    // optInt and optString return 0 and an empty string when the key is absent, so
                    // a body without these fields still yields a pair.
                    val errCode: Int = jsonObject.optInt("errcode")
                    val errMsg: String = jsonObject.optString("errmsg")
                    return Pair(errCode, errMsg)
                }
            }))
            .eventListenerFactory(APMNetEventCatcher.NetEventCatcherFactory)
            .build()
    }

    /**
     * Copies under the lock so a retry pass iterates a stable list. The defaults are used only
     * when no custom server exists.
     */
    private fun snapshotServers():List<HttpDnsServer>{
        synchronized(customServers) {
            val servers = ArrayList<HttpDnsServer>()
            servers.addAll(if (customServers.isEmpty()) defaultServers else customServers)
            return servers
        }
    }

    fun resolveHost(hostname: String): HttpDnsResult? {
        // Interning makes equal host strings the same object, so the synchronized block below
        // serializes concurrent lookups of one host.
        val host = hostname.lowercase(Locale.getDefault()).trim().intern()
        synchronized(host) {
            DebugLogger.log { "DnsResolver getAddressByName 开始查询 ${host} 的ip" }
            return try {
                //优先读取内存缓存
                var result = getAddressFromMemory(host)
                if (result == null) {
                    //如果无内存缓存，读取文件的磁盘缓存
                    result = getAddressFromDiskCache(host)
                    if (result == null) {
                        // Both caches missed, so the caller blocks. A TimeoutException from here
                        // reaches the catch below and yields null.
                        result = queryWithTimeout(host, DNS_SYNC_DELAY_TIMEOUT)
                    } else {
                        // The disk entry was consumed by getAddressFromDiskCache, so a background
                        // fetch puts a fresh entry into memory.
                        prefetchHost(host)
                    }
                } else if (result.stale) {
                    // A stale entry is still returned to the caller. The refresh only affects
                    // later lookups.
                    prefetchHost(host)
                }
                DebugLogger.log { "DnsResolver getAddressByName 为$host 查询，结果：${if (result != null) "成功" else ("失败")}" }
                return result
            } catch (e: Throwable) {
                logResolveError("getAddressByName", host, e)
                null
            }
        }
    }

    private fun queryWithTimeout(hostname: String, parseTimeout: Long): HttpDnsResult? {
        // Sets the flag only if isQueryInFlight has already created one for this host.
        markQueryInFlight(hostname)
        try {
            // The task runs on TaskExecutor's pool. get throws TimeoutException after parseTimeout
            // ms, and the finally clears the flag either way.
            return TaskExecutor.executor().submit(Callable {
                DebugLogger.log { "DnsResolver getAddressByName , 同步发起拉取请求 hostname:$hostname " }
                val result: HttpDnsResult? = getAddressFromHttpDns(hostname)
                cacheResult(hostname, result)
                return@Callable result
            }).get(parseTimeout, TimeUnit.MILLISECONDS)
        } finally {
            clearQueryInFlight(hostname)
        }
    }

    private fun prefetchHost(hostname: String) {
        // Also creates the host's flag on first use, which lets the markQueryInFlight call below
        // take effect.
        if (isQueryInFlight(hostname)) {
            DebugLogger.log { "DnsResolver getAddressByName ，hostname:$hostname 已有请求中，放弃本次" }
            return
        }

        markQueryInFlight(hostname)
        // observeOn moves the subscriber to the IO scheduler, so the caller returns without
        // waiting. Errors are caught inside and never reach the stream.
        Observable.just(1)
            .observeOn(Schedulers.io())
            .subscribe {
                try {
                    DebugLogger.log { "DnsResolver getAddressByName ，异步发起拉取请求 hostname:${hostname} " }
                    val result: HttpDnsResult? = getAddressFromHttpDns(hostname)
                    cacheResult(hostname, result)
                } catch (e: Throwable) {
                    logResolveError("prefetchHost", hostname, e)
                } finally {
                    clearQueryInFlight(hostname)
                }
            }
    }

    private fun getAddressFromMemory(hostname: String): HttpDnsResult? {
        val cacheItem = memoryCache[hostname]
        if (cacheItem == null) {
            DebugLogger.log { "内存无dns缓存,为启动后第一次查询内存缓存" }
            return null
        }

        // Staleness is marked on the shared cached object itself, so every later reader sees it
        // until cacheResult replaces the entry.
        val isExpired = isMemoryEntryExpired(cacheItem.resolvedAt)
        if (isExpired) {
            DebugLogger.log { "$hostname 的dns缓存 ${cacheItem.ipString} 被认定为过期" }
            cacheItem.stale = true
        } else {
            DebugLogger.log { "${hostname} 的dns缓存 ${cacheItem.ipString} 判断为有效，可以使用" }
        }
        return cacheItem
    }

    private fun getAddressFromDiskCache(hostname: String): HttpDnsResult? {
        var result: HttpDnsResult? = null
        // Returns null when the file is missing or older than cacheTtlMillis, and the lookup then
        // falls through to the network.
        val addresses: HashMap<String, HttpDnsResult>? = HttpDnsCache.loadCache(cacheTtlMillis)
        if (addresses == null) {
            DebugLogger.log { "磁盘缓存不存在或者过期" }
        } else {
            if (addresses.containsKey(hostname)) {
                result = addresses[hostname]
                try {
                    // Removes the host and writes back the remaining map, so each disk entry
                    // serves one lookup only.
                    addresses.remove(hostname)
                    HttpDnsCache.saveCache(addresses)
                    DebugLogger.log { "磁盘缓存使用过后删除" }
                } catch (e: Exception) {
                    ErrorLogger.log("HttpDnsResolver", "getAddressFromDiskCache", hostname, "HttpDNS cert check fail", e)
                }
                DebugLogger.log { "磁盘缓存存在且未过期，返回对应hostname缓存" }
            } else {
                DebugLogger.log { "磁盘缓存存在且未过期，但无对应hostname缓存:$hostname" }
            }
        }
        return result
    }

    private fun getAddressFromHttpDns(hostname: String): HttpDnsResult? {
        return getAddressFromHttpDnsV2(hostname, snapshotServers(), 0, 0)
    }

    private fun getAddressFromHttpDnsV2(
        hostname: String,
        serverList: List<HttpDnsServer>,
        serverIndex: Int,
        requestTimes:Int
    ): HttpDnsResult? {
        //当前服务完成一轮查询没有获得结果
        if (serverIndex >= serverList.size) {
            // With 2 servers that both fail: (0,0)→(1,0)→(2,0), and 0<1 restarts at
            // (0,1)→(1,1)→(2,1), and 1<1 is false, so null. An empty list goes (0,0)→(0,1)→null.
            if (requestTimes < DNS_RQUEST_TIMES){
                DebugLogger.log { "DnsResolver 开始第${requestTimes+1}轮尝试, 为了查询 ${hostname}" }
                return getAddressFromHttpDnsV2(hostname, serverList, 0, requestTimes+1)
            }else{
                DebugLogger.log { "DnsResolver 轮数超过限制,放弃" }
                return null
            }
        }

        DebugLogger.log { "HttpDnsResolver getAddressFromHttpDnsV2 为 $hostname 开始向 ${serverList.get(serverIndex).ip} 进行一次查询" }
        return try {
            val result: HttpDnsResult = serverList.get(serverIndex).fetchAddresses(httpClient, hostname)
            DebugLogger.log { "dns 查询 $hostname getAddressFromHttpDnsV2 得到结果:${result.ipString}" }
            result
        } catch (e: Throwable) {
            logResolveError("getAddressFromHttpDns", hostname, e)
            //当前服务器查询失败，继续轮询
            getAddressFromHttpDnsV2(hostname, serverList, serverIndex + 1, requestTimes)
        }
    }

    private fun cacheResult(hostname: String, result: HttpDnsResult?) {
        result?.let {
            memoryCache[hostname] = it
            // A null result leaves both caches untouched. Otherwise the whole memory map, stale
            // entries included, is passed to saveCache.
            HttpDnsCache.saveCache(memoryCache)
        }
    }

    private fun markQueryInFlight(hostname: String) {
        inFlightFlags[hostname]?.set(true)
    }

    private fun clearQueryInFlight(hostname: String) {
        inFlightFlags[hostname]?.set(false)
    }

    private fun isQueryInFlight(hostname: String): Boolean {
        var inFlightFlag = inFlightFlags[hostname]
        if (inFlightFlag == null) {
            inFlightFlag = AtomicBoolean(false)
        }
        // Stores the flag back so markQueryInFlight and clearQueryInFlight find an object to set.
        inFlightFlags[hostname] = inFlightFlag
        return inFlightFlag.get()
    }

    private fun isMemoryEntryExpired(resolvedAt: Long): Boolean {
        // Uses the boot-based clock, so wall-clock changes do not matter. With resolvedAt=10,000
        // and now 75,000, the difference is 65,000 > 60,000, so the entry is expired.
        return (SystemClock.elapsedRealtime() - resolvedAt
                > getCacheTtlForNetwork())
    }

    /**
     * 根据不同场景设置dns缓存过期时间
     */
    private fun getCacheTtlForNetwork(): Int {
        // 5,000 ms when both DnsEnv checks pass, else 60,000 ms. It is read on every memory
        // lookup, so a change applies to existing entries.
        return if (DnsEnv.isShortTtlEnabled() && DnsEnv.isShortTtlAllowed()) {
            5 * 1000
        } else {
            60 * 1000
        }
    }

    @SuppressLint("MissingPermission")
    private fun logResolveError(source: String, hostname: String, e: Throwable) {
        // Timeouts and InterruptedIOException only go to the debug log. JSON errors, connect
        // errors with network or without the permission, and all other errors also go to
        // ErrorLogger.
        if (e is TimeoutException) {
            DebugLogger.log { "$source 超时，catch ${e.javaClass.simpleName} ${e.getLocalizedMessage()}" }
        } else if (e is JSONException || e is JsonSyntaxException) {
            DebugLogger.log { "DnsResolver json解析失败:$hostname e:$e" }
            ErrorLogger.log("HttpDnsResolver", source, e.javaClass.simpleName, e.getLocalizedMessage(), e)
        } else if (e is InterruptedIOException) {
            DebugLogger.log { "DnsResolver 请求过程超时:$hostname e:$e" }
        } else if (e is ConnectException) {
            DebugLogger.log { "DnsResolver 连接错误:$hostname e:$e" }
            // 检查网络情况
            val hasNetworkState = hasNetworkStatePermission()
            // Reported when the permission is missing or the network is connected; otherwise returns early
            // and skips the stack trace.
            if (!hasNetworkState || NetworkUtils.isConnected()) {
                ErrorLogger.log("HttpDnsResolver", source, e.javaClass.simpleName, e.getLocalizedMessage(), e)
            } else {
                //无网情况，不记录，如果有网络，记录错误
                return
            }
        } else {
            DebugLogger.log { "$source catch ${e.javaClass.simpleName} ${e.getLocalizedMessage()}" }
            ErrorLogger.log("HttpDnsResolver", source, e.javaClass.simpleName, e.getLocalizedMessage(), e)
        }
        // Skipped only by the early return for a ConnectException while the network is known to be
        // down.
        e.printStackTrace()
    }

    private fun hasNetworkStatePermission(): Boolean {
        var hasPermission = false
        try {
            // Any exception from the check leaves false, which makes logResolveError report
            // connect errors.
            hasPermission = (ContextCompat.checkSelfPermission(
                Utils.getApp(),
                Manifest.permission.ACCESS_NETWORK_STATE
            )
                    == PackageManager.PERMISSION_GRANTED)
        } catch (e: Exception) {
        }
        return hasPermission
    }
}
