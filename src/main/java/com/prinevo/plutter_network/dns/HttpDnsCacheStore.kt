/*
 * Persists the latest HTTP-DNS content string and its timestamp in the "httpDnsInfo" SpManager
 * store. saveContent compares the incoming content with the stored copy: new content writes both
 * values, while identical content only refreshes the timestamp, at most once per five minutes.
 */
package com.prinevo.plutter_network.dns

import android.os.SystemClock
import debug.DebugLogger
import util.SpManager

object HttpDnsCacheStore {
    private const val CACHE_KEY = "HttpDnsCache"
    private const val CACHE_TIMESTAMP_KEY = "HttpDnsCacheTimestamp"
    /**
     * Held in memory only and measured with elapsedRealtime, so it resets to 0 in each new
     * process; only the unchanged-content branch updates it.
     */
    private var lastRefreshTime: Long = 0

    fun getCachedContent(): String {
        return SpManager.getInstance("httpDnsInfo").getString(CACHE_KEY, "")
    }

    fun getCacheTimestamp(): Long {
        return SpManager.getInstance("httpDnsInfo").getLong(CACHE_TIMESTAMP_KEY, 0)
    }

    fun saveContent(content: String, timestamp: Long) {
        // Comparing first avoids rewriting identical content on every save.
        if (getCachedContent() != content) {
            DebugLogger.log { "http dns 内容与缓存不同，进行写入: $content\t$timestamp" }
            SpManager.getInstance("httpDnsInfo").putString(CACHE_KEY, content)
            SpManager.getInstance("httpDnsInfo").putLong(CACHE_TIMESTAMP_KEY, timestamp)
        } else {
            DebugLogger.log { "http dns 内容与缓存相同: $content" }
            // 5 分钟更新缓存时间
            val nowTime = SystemClock.elapsedRealtime()
            // Example: last refresh at 100000 ms and now at 400001 ms gives 300001 > 300000, so
            // the timestamp is written; at 399999 ms it is skipped.
            if ((nowTime - lastRefreshTime) > 5 * 60 * 1000) { // 5 min
                DebugLogger.log { "http dns 缓存时间更新: $timestamp" }
                SpManager.getInstance("httpDnsInfo").putLong(CACHE_TIMESTAMP_KEY, timestamp)
                lastRefreshTime = nowTime
            }
        }
    }
}
