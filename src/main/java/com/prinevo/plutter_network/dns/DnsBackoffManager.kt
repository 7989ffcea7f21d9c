/*
 * Keeps a per-host cooldown that decides whether a request goes by host name or may try an IP. A
 * failure reported through recordBackoff starts a one-minute cooldown, and shouldUseHost answers
 * true for as long as it lasts. After it expires, exactly one caller wins a probe and gets false
 * while the others keep using the host. A success reported through removeBackoff drops the entry,
 * and a further failure after expiry doubles the interval, up to eight minutes.
 */
package com.prinevo.plutter_network.dns

import android.os.SystemClock
import debug.DebugLogger
import java.util.concurrent.ConcurrentHashMap

// 记录处于冷却的host，冷却期内使用host请求，冷却间隔从1min起翻倍，最长8min
class DnsBackoffManager {

    /**
     * Keyed by host; a missing entry means no cooldown, so the IP path is allowed.
     */
    private val backoffs = ConcurrentHashMap<String, HostBackoff>()

    /**
     * 当前 uptime 毫秒：使用 SystemClock.uptimeMillis
     */
    private fun currentUptime(): Long = SystemClock.uptimeMillis()

    /**
     * Returns true to force a host-name request, false to allow an IP request.
     */
    fun shouldUseHost(host: String): Boolean {
        val hostBackoff = backoffs[host]
        if (hostBackoff != null) {
            val now = currentUptime()
            DebugLogger.log {
                "DnsBackoffManager " + host + " now=" + now + " 过期时间 " + hostBackoff.expireTime + ", 过期间隔 " + hostBackoff.interval
            }
            // 冷却期内
            if (hostBackoff.isCoolingDown(now)) {
                DebugLogger.log { "DnsBackoffManager " + host + " 冷却期内，强制使用host请求" }
                return true
            } else {
                // 冷却时间过期 一次只能有一个ip去尝试慢慢恢复
                if (hostBackoff.tryClaimProbe()) {
                    DebugLogger.log { "DnsBackoffManager " + host + " 冷却时间过期，第一次使用ip发起请求重试" }
                    return false
                } else {
                    DebugLogger.log { "DnsBackoffManager " + host + " 冷却时间过期 已经有请求去尝试使用ip请求，这个时候还不确定ip可用，还是使用host请求" }
                    return true
                }
            }
        } else {
            DebugLogger.log { "DnsBackoffManager " + host + " 不需要冷却" }
            return false
        }
    }

    fun removeBackoff(host: String) {
        val removed = backoffs.remove(host)
        if (removed != null) {
            DebugLogger.log { "DnsBackoffManager " + host + " 使用ip请求成功 移除冷却 ,上次冷却过期时间 " + removed.expireTime + ", 过期间隔 " + removed.interval }
        }
    }

    fun recordBackoff(host: String) {
        val now = currentUptime()
        var backoff = backoffs[host]
        if (backoff == null) {
            backoff = HostBackoff(now)
            backoffs[host] = backoff
            DebugLogger.log { "DnsBackoffManager " + host + " 设置第一次冷却过期时间 " + backoff.expireTime + ", 过期间隔 " + backoff.interval }
        }
        // A freshly created entry is still cooling down, so this leaves it at one minute; a
        // repeated failure inside the cooldown also leaves expireTime unchanged.
        backoff.extendIfExpired(now, host)
    }

    private class HostBackoff(now: Long) {
        companion object {
            private const val BASE_BACKOFF_TIME = 60 * 1000 // 1min
            private const val MAX_BACKOFF_TIME = 8 * BASE_BACKOFF_TIME
        }

        @Volatile
        var expireTime: Long = now + BASE_BACKOFF_TIME
            private set
        var interval: Long = BASE_BACKOFF_TIME.toLong()
            private set

        @Volatile
        private var probing = false

        fun isCoolingDown(now: Long): Boolean {
            // Inclusive, so a request at exactly expireTime still counts as cooling down.
            return now <= expireTime
        }

        fun extendIfExpired(now: Long, host: String) {
            if (!isCoolingDown(now)) {
                extendBackoff(now, host)
            }
        }

        @Synchronized
        fun tryClaimProbe(): Boolean {
            if (!probing) {
                probing = true
                return true
            }
            return false
        }

        private fun extendBackoff(now: Long, host: String) {
            // Successive expired failures give 60000, 120000, 240000, 480000 ms, then stay at
            // 480000.
            interval = minOf(interval * 2, MAX_BACKOFF_TIME.toLong())
            expireTime = now + interval
            // Clearing probing lets one new probe happen after the next expiry.
            probing = false
            DebugLogger.log { "DnsBackoffManager " + host + " 更新冷却过期时间 " + expireTime + ", 过期间隔 " + interval }
        }
    }
}
