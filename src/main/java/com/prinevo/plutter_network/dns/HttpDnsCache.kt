/*
 * Persists host-to-address results as a JSON list of entries through HttpDnsCacheStore, stamped
 * with the wall-clock save time. On load, readDiskCache rejects content older than the timeout
 * before Gson parses it into a map. Any read or parse failure, a stale stamp or an empty result
 * gives null. saveCache is synchronized, builds a trimmed copy of each result and clears
 * cachedList after writing.
 */
package com.prinevo.plutter_network.dns

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinevo.adkx.ext.isNotNullAndNotEmpty
import debugtool.DebugConfig
import debug.DebugLogger
import kotlin.math.abs

object HttpDnsCache {
    private val gson = Gson()
    @Volatile
    private var cachedList: ArrayList<DnsCacheEntry>? = null

    /**
     * A debug override wins only when enabled and non-negative; a negative override falls back to
     * the caller's timeout.
     */
    private fun resolveTimeout(defaultTimeout: Long): Long {
        if (DebugConfig.isTimeoutOverrideEnabled()) {
            val debugTimeout = DebugConfig.timeoutOverride()
            if (debugTimeout >= 0) {
                val timeout = debugTimeout
                DebugLogger.log { "http dns 缓存，debug强制设置timeout生效：" + timeout + " " }
                return timeout
            }
        }
        return defaultTimeout
    }

    private fun readDiskCache(diskCacheTimeout: Long): String? {
        val saveTime = HttpDnsCacheStore.getCacheTimestamp()
        val curTime = System.currentTimeMillis()
        // abs makes a clock moved backward expire the cache too: with a 3600000 ms timeout, a save
        // at 5000000 and a current time of 1000000 differ by 4000000, which is stale.
        if (abs(curTime - saveTime) > resolveTimeout(diskCacheTimeout)) {
            DebugLogger.log {
                "saveTime：" + saveTime +
                        " curTime:" + curTime + " diskCacheTimeout:" + diskCacheTimeout
            }
            writeDiskCache("")
            DebugLogger.log { "http dns 缓存，返回持久化结果： null" }
            return null
        }
        val content = HttpDnsCacheStore.getCachedContent()
        DebugLogger.log { "http dns 缓存，返回持久化结果： $content" }
        return content
    }

    private fun writeDiskCache(content: String?) {
        // Only non-empty content reaches the store, stamped with the current time that
        // readDiskCache later compares.
        if (content.isNullOrEmpty()) {
            DebugLogger.log { "http dns 缓存，删除持久化" }
        } else {
            DebugLogger.log { "http dns 缓存，进行持久化: $content" }
            HttpDnsCacheStore.saveContent(content, System.currentTimeMillis())
        }
    }

    /**
     * 读取持久化缓存并解析成 Map。
     */
    fun loadCache(diskCacheTimeout: Long): HashMap<String, HttpDnsResult>? {
        try {
            val json = readDiskCache(diskCacheTimeout)
            if (json.isNotNullAndNotEmpty()) {
                // TypeToken keeps the generic List element type, which Gson needs to build
                // DnsCacheEntry objects.
                val type = object : TypeToken<List<DnsCacheEntry>>() {}.type
                val list: List<DnsCacheEntry>? = gson.fromJson(json, type)
                if (list != null && list.isNotEmpty()) {
                    val map = HashMap<String, HttpDnsResult>()
                    for (entry in list) {
                        val result = entry.result
                        // Entries without a result are skipped, and a map left empty becomes null,
                        // so callers handle a single "no cache" case.
                        if (result != null) {
                            map[entry.host] = result
                        }
                    }
                    return if (map.isNotEmpty()) map else null
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            DebugLogger.log { "getHttpDnsCache catch " + e.javaClass.simpleName + " " + e.localizedMessage }
        }
        return null
    }

    /*
     * 存入缓存
     */
    @Synchronized
    fun saveCache(dnsMap: Map<String, HttpDnsResult>) {
        try {
            // Iterating a copy isolates the loop from later changes to the caller's map.
            val copyMap = HashMap(dnsMap)
            // An empty map writes nothing and leaves the previous disk content in place.
            if (copyMap.isEmpty()) return
            val entries = ArrayList<DnsCacheEntry>()
            for ((host, result) in copyMap) {
                val entry = DnsCacheEntry().apply {
                    this.host = host
                    // Only the address list is carried over, with 0 as the first constructor
                    // argument.
                    this.result = HttpDnsResult(
                        0,
                        result.addressList
                    )
                }
                // Entries with an empty host are dropped before serialization.
                if (entry.host.isNotNullAndNotEmpty() && entry.result != null) {
                    entries.add(entry)
                }
            }
            writeDiskCache(gson.toJson(entries))
            cachedList = null
        } catch (e: Throwable) {
            e.printStackTrace()
            DebugLogger.log { "setHttpDnsCache catch " + e.javaClass.simpleName + " " + e.localizedMessage }
        }
    }
}
