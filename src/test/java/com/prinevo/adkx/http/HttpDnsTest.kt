/*
 * Checks the HTTP-DNS resolver's lookup order against two local resolve servers that are listed,
 * comma-separated, in a system property. The first server that answers with addresses wins, and a
 * repeated lookup inside the TTL comes from cache without a new query. A host that none of the
 * servers resolves goes to the system resolver. Each test sets the property before its first
 * lookup, and tearDown clears it and stops the shared servers.
 */
package com.prinevo.adkx.http

import com.prinevo.adkx.http.dns.HttpDns
import httpdns.HttpDnsResolveServer
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpDnsTest {
    // HTTP-DNS through the stand-in server of the network plugin; the first one knows no hosts
    private val first = HttpDnsResolveServer(emptyMap()).start()
    /**
     * Knows only the one host and answers with two addresses, in this order.
     */
    private val second = HttpDnsResolveServer(mapOf("api.pupu.example" to listOf("127.0.0.2", "127.0.0.3"))).start()

    @After
    fun tearDown() {
        System.clearProperty("adkx.httpdns.servers")
        first.stop()
        second.stop()
    }

    @Test
    fun resolvesThroughHttpDnsThenTheCacheThenTheSystem() {
        // the setting points the fixed HTTP-DNS servers at this machine
        System.setProperty("adkx.httpdns.servers", "${first.url()},${second.url()}")

        // The list order must match the order of the server's answer.
        val expected = listOf(InetAddress.getByName("127.0.0.2"), InetAddress.getByName("127.0.0.3"))
        assertEquals(expected, HttpDns.lookup("api.pupu.example"))
        // `asked()` records every host name a server was queried for, so this shows the lookup
        // reached the second server once.
        assertEquals(listOf("api.pupu.example"), second.asked())
        // within the 60 s TTL the cache answers
        assertEquals(expected, HttpDns.lookup("api.pupu.example"))
        // Still one query, so the second lookup was answered from cache.
        assertEquals(1, second.asked().size)
        // other hosts go to the system resolver
        assertEquals(InetAddress.getByName("localhost"), HttpDns.lookup("localhost")[0])
        // The first server saw only the one query for the API host: neither the cached lookup nor
        // "localhost" reached it.
        assertEquals(listOf("api.pupu.example"), first.asked())
    }

    @Test
    fun anEmptyAnswerGoesOnToTheNextServer() {
        // A bare 200 response with no body, which the resolver must treat as no answer.
        val empty = MockWebServer().apply { enqueue(MockResponse()) }
        val next = HttpDnsResolveServer(mapOf("empty.pupu.example" to listOf("127.0.0.4"))).start()
        // The trailing slash of `url("")` is trimmed so this entry has the same form as `url()` of
        // the resolve server.
        System.setProperty("adkx.httpdns.servers", "${empty.url("").toString().trimEnd('/')},${next.url()}")

        assertEquals(listOf(InetAddress.getByName("127.0.0.4")), HttpDns.lookup("empty.pupu.example"))
        // Exactly one request hit the empty server before the lookup moved on.
        assertEquals(1, empty.requestCount)
        next.stop()
        empty.shutdown()
    }
}
