/*
 * Bounds a blocking system DNS lookup to about 5 s by running Dns.SYSTEM on a new thread and
 * waiting on a latch. A shared counter tracks threads still resolving, including ones that
 * outlived their timeout, and once 5 are in flight further calls resolve inline with no time
 * limit. A failure, timeout or empty answer surfaces as UnknownHostException.
 */
package app.dns

import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object SystemDnsResolver {
    private val activeLookups = AtomicInteger(0) // 正在解析的域名数量
    private fun lookupInThread(hostname: String, result: CopyOnWriteArrayList<InetAddress>, latch: CountDownLatch) {
        try {
            activeLookups.incrementAndGet()
            // 解析结果
            val results = Dns.SYSTEM.lookup(hostname)
            // 如果线程被中断,则直接丢弃返回
            if (!Thread.currentThread().isInterrupted) {
                result.addAll(results)
            }
        } catch (ee: Exception) {
            // 解析失败时忽略，由调用方根据结果是否为空判断
        } finally {
            latch.countDown()
            activeLookups.decrementAndGet()
        }
    }

    fun lookup(hostname: String): List<InetAddress> {
        try {
            // 若已有5个及以上域名正在解析,则直接返回系统的解析结果
            if (activeLookups.get() >= 5) {
                return Dns.SYSTEM.lookup(hostname)
            }
            val result = CopyOnWriteArrayList<InetAddress>()
            val latch = CountDownLatch(1)
            // 开始子线程解析DNS
            val thread = Thread { lookupInThread(hostname, result, latch) }
            thread.start()
            // 等待5S超时
            if (!latch.await(5000L, TimeUnit.MILLISECONDS)) {
                // 超时则中断线程
                thread.interrupt()
            }
            // 解析失败,则返回异常
            if (result.isEmpty()) {
                // Thrown inside the try, so the catch below replaces it with a new
                // UnknownHostException carrying the same message; an InterruptedException from
                // await ends the same way.
                throw UnknownHostException("系统解析DNS失败")
            }
            return result
        } catch (e: Exception) {
            throw UnknownHostException("系统解析DNS失败")
        }
    }
}
