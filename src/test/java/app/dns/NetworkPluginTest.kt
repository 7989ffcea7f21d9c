package app.dns

import android.os.Looper
import com.prinevo.assitantx.supplier.MainActivity
import httpdns.HttpDnsResolveServer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.Dart

/** The plutter_network plugin through the registrant; HTTP-DNS answers from the stand-in (run in name order: the first needs no setupConfig before it). */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class NetworkPluginTest {
    private val channel = "plutter_network"
    private val server = MockWebServer()
    private val httpDns = HttpDnsResolveServer(mapOf("api.pupu.test" to listOf("127.0.0.1"), "dns.pupu.test" to listOf("127.0.0.1"),
        "cache.pupu.test" to listOf("127.0.0.1"), "api.examplemall.test" to listOf("127.0.0.1")))
    private lateinit var dart: Dart
    /**
     * Counts logInfo calls delivered off the main looper thread; the logging test expects none.
     */
    private val logsOffMain = AtomicInteger()

    @Before
    fun setUp() {
        httpDns.start()
        // Points the plugin at the local HTTP-DNS server; tearDown clears the property so it does
        // not outlive the test.
        System.setProperty("adkx.httpdns.servers", httpDns.url())
        dart = Dart(Robolectric.buildActivity(MainActivity::class.java).create().get().flutterEngine!!) { _, call ->
            if (call.method == "logInfo" && !Looper.getMainLooper().isCurrentThread) logsOffMain.incrementAndGet()
        }
    }

    @After
    fun tearDown() {
        System.clearProperty("adkx.httpdns.servers")
        httpDns.stop()
        server.shutdown()
    }

    /**
     * Only the retry count and the time-limited system DNS lookup vary per test. The pool and
     * timeout settings are fixed, and the call must answer success.
     */
    private fun setup(retryCount: Int = 0, systemDnsTimeout: Boolean = false) = assertEquals("success", dart.invoke(channel, "setupConfig", mapOf(
        "enableDnsOptimize" to true, "enableSystemDnsTimeout" to systemDnsTimeout, "debug" to false, "retryCount" to retryCount,
        "timeoutInterval" to 3000, "maxRequests" to 8, "maxRequestsPerHost" to 4, "maxIdlePoolConnections" to 0)).kind)

    private fun http(url: String, method: String = "GET", body: Any? = null) =
        dart.invoke(channel, "http", mapOf("url" to url, "method" to method, "headers" to mapOf("X-Test" to "1"), "body" to body))

    /**
     * Keeps the mock server's port and path but swaps in a host name, so the request reaches the
     * server only if that name resolves to 127.0.0.1.
     */
    private fun url(host: String, path: String = "/") = server.url(path).newBuilder().host(host).build().toString()

    /**
     * The code in the reply map is a number; Number.toInt accepts whichever integer type the codec
     * produced.
     */
    private fun code(reply: Dart.Reply) = ((reply.value as Map<*, *>)["code"] as Number).toInt()

    private fun toggle(method: String, enable: Boolean) = assertEquals("success", dart.invoke(channel, method, mapOf("enable" to enable)).kind)

    /**
     * Polls for up to 10 seconds, idling Dart between checks so calls posted back to it are
     * delivered. On timeout it returns quietly and leaves the following assert to fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) { dart.idle(); Thread.sleep(10) }
    }

    @Test
    fun beforeSetupConfigHttpAnswersNotInit() {
        val reply = http("http://127.0.0.1:9/")
        // Before setup, the channel error code is the string "-1".
        assertEquals("-1", reply.code)
        assertTrue(reply.message!!.contains("plutter network not init"))
    }

    @Test
    fun getAndPostAnswerAndLogToDart() {
        setup()
        server.enqueue(MockResponse().setBody("got"))
        server.enqueue(MockResponse().setBody("posted"))
        server.enqueue(MockResponse().setResponseCode(201).setBody("text"))
        val get = http(server.url("/get").toString()).value as Map<*, *>
        assertEquals(listOf("http/1.1", 200, "OK", "got"), listOf(get["protocol"], (get["code"] as Number).toInt(), get["message"], get["body"]))
        // Headers given in the call are passed through to the request.
        assertEquals("1", server.takeRequest().getHeader("X-Test"))
        assertEquals("posted", (http(server.url("/post").toString(), "POST", mapOf("a" to 1)).value as Map<*, *>)["body"])
        // A map body is sent as JSON, while a string body below is sent as it is.
        assertEquals("""{"a":1}""", server.takeRequest().body.readUtf8())
        assertEquals(201, code(http(server.url("/text").toString(), "POST", "plain")))
        assertEquals("plain", server.takeRequest().body.readUtf8())
        // Logs arrive asynchronously, so wait for one per request, three here.
        waitFor { dart.callsTo(channel).count { it.method == "logInfo" } >= 3 }
        val logs = dart.callsTo(channel).filter { it.method == "logInfo" }.map { it.arguments.toString() }
        assertEquals(3, logs.size)
        // Logs follow request order: the second names /post and the third carries the 201 status.
        assertTrue(logs[1], "/post" in logs[1] && "201" in logs[2])
        assertEquals(0, logsOffMain.get())
    }

    @Test
    fun gzipBodyArrivesWholeThoughLoggedFirst() {
        setup()
        server.enqueue(MockResponse())
        assertEquals("success", dart.invoke(channel, "http", mapOf("url" to server.url("/gz").toString(),
            "headers" to mapOf("Content-Encoding" to "gzip"), "body" to mapOf("a" to 1))).kind)
        // With a gzip Content-Encoding header, the plugin compresses the JSON body, so the test
        // decompresses what arrived.
        assertEquals("""{"a":1}""", GZIPInputStream(server.takeRequest().body.inputStream()).reader().readText())
    }

    @Test
    fun httpDnsThenItsCacheThenTheSystemResolver() {
        setup()
        server.enqueue(MockResponse().setBody("one"))
        server.enqueue(MockResponse().setBody("two"))
        assertEquals("one", (http(url("dns.pupu.test")).value as Map<*, *>)["body"])
        assertEquals("two", (http(url("dns.pupu.test")).value as Map<*, *>)["body"])
        // The second request used the cached answer: two requests reached the server, but the DNS
        // server was asked only once.
        assertEquals(listOf("dns.pupu.test"), httpDns.asked())
        assertEquals(2, server.requestCount)
        // not in the HTTP-DNS table: the system resolver is asked, and Dart hears "curl"
        assertTrue(http(url("gone.pupu.test")).message!!.startsWith("java.net.UnknownHostException: gone.pupu.test"))
        assertEquals(listOf("dns.pupu.test", "gone.pupu.test"), httpDns.asked())
        waitFor { dart.callsTo(channel).any { it.method == "curl" } }
        // Only the failed request produced a curl call; the two successful ones produced none.
        assertEquals(1, dart.callsTo(channel).count { it.method == "curl" })
        // with enableSystemDnsTimeout the system lookup runs on a worker with a time limit
        setup(systemDnsTimeout = true)
        // The time-limited system lookup fails with its own fixed message instead of the
        // resolver's exception.
        assertEquals("java.net.UnknownHostException: 系统解析DNS失败", http(url("gone.pupu.test")).message)
    }

    @Test
    fun retriesUpToRetryCountButNotA404() {
        setup(retryCount = 1)
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setBody("ok"))
        // With retryCount 1, a 503 is retried once, so 503 followed by 200 answers 200.
        assertEquals(200, code(http(server.url("/a").toString())))
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setResponseCode(503))
        // Two 503s use up the single retry, and the last code is answered.
        assertEquals(503, code(http(server.url("/b").toString())))
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals(404, code(http(server.url("/c").toString())))
        // 2 + 2 + 1 requests in total, so the 404 was not retried.
        assertEquals(5, server.requestCount)
        // the first try goes at once; only retries wait
        server.enqueue(MockResponse().setBody("ok"))
        val start = System.currentTimeMillis()
        assertEquals(200, code(http(server.url("/d").toString())))
        // A first-try success returns within 450 ms, so any retry wait applies only after a
        // failure.
        assertTrue(System.currentTimeMillis() - start < 450)
        // A request that gets no HTTP response at all answers channel code "0", unlike the "-1"
        // that comes before setup.
        assertEquals("0", http("http://127.0.0.1:9/").code)
    }

    @Test
    fun optimizeDnsSwitchesHttpDnsForPupuHosts() {
        setup()
        toggle("optimizeDns", false)
        // With optimization off, the HTTP-DNS server is never asked, and the call fails with code
        // "0".
        assertEquals("0", http(url("api.pupu.test")).code)
        assertEquals(emptyList<String>(), httpDns.asked())
        // Idling first lets any pending curl arrive before the check that none was sent.
        dart.idle()
        assertFalse(dart.callsTo(channel).any { it.method == "curl" })
        toggle("optimizeDns", true)
        server.enqueue(MockResponse().setBody("ok"))
        assertEquals(200, code(http(url("api.pupu.test"))))
        assertEquals(listOf("api.pupu.test"), httpDns.asked())
    }

    @Test
    fun fallbackCacheKeepsHttpDnsAnswersOnlyWhenOn() {
        setup()
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        toggle("userFallbackHttpDnsCache", false)
        http(url("cache.pupu.test"))
        // While the fallback cache is off, the HTTP-DNS answer is used but not kept; once it is
        // on, the next answer for the same host is stored in CachedDnsResolver.
        assertNull(CachedDnsResolver.getCached("cache.pupu.test"))
        toggle("userFallbackHttpDnsCache", true)
        http(url("cache.pupu.test"))
        assertNotNull(CachedDnsResolver.getCached("cache.pupu.test"))
    }

    @Test
    fun callbackOnNoUiThreadRepliesWithoutTheMainLooper() {
        setup()
        val engine = Robolectric.buildActivity(MainActivity::class.java).create().get().flutterEngine!!
        // Sends an http call straight into a second engine's DartExecutor and waits two seconds
        // for its reply without idling the main looper, so the reply arrives only if it is not
        // posted to the main thread.
        fun replyWithoutLooper(): Boolean {
            server.enqueue(MockResponse())
            val latch = CountDownLatch(1)
            engine.dartExecutor.handleMessageFromDart(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(
                MethodCall("http", mapOf("url" to server.url("/").toString(), "method" to "GET")))) { latch.countDown() }
            return latch.await(2, TimeUnit.SECONDS)
        }
        toggle("callbackOnAndroidNoUIThread", true)
        assertTrue(replyWithoutLooper())
        toggle("callbackOnAndroidNoUIThread", false)
        // With the option off, the reply waits on the paused main looper, so the latch times out.
        assertFalse(replyWithoutLooper())
    }

    @Test
    fun httpDnsByInterceptorSendsToTheIpWithTheHost() {
        setup()
        // Before the interceptor is on, this host is not resolved through HTTP-DNS, and the call
        // fails with code "0".
        assertEquals("0", http(url("api.examplemall.test")).code)
        toggle("httpDnsImplByInterceptor", true)
        server.enqueue(MockResponse().setBody("by ip"))
        assertEquals("by ip", (http(url("api.examplemall.test")).value as Map<*, *>)["body"])
        // The interceptor sends the request to the resolved IP and keeps the name in the Host
        // header.
        assertEquals("api.examplemall.test", server.takeRequest().getHeader("Host"))
        assertEquals(listOf("api.examplemall.test"), httpDns.asked())
        toggle("httpDnsImplByInterceptor", false)
    }
}
