package com.prinevo.adkx.http

import com.prinevo.adkx.http.dns.HttpDns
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
    private val first = MockWebServer()
    private val second = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty("adkx.httpdns.servers")
        first.shutdown()
        second.shutdown()
    }

    @Test
    fun resolvesThroughHttpDnsThenTheCacheThenTheSystem() {
        // the setting points the fixed HTTP-DNS servers at this machine; the first one fails
        first.enqueue(MockResponse().setResponseCode(500))
        second.enqueue(MockResponse().setBody("""{"errcode":0,"data":["127.0.0.2","127.0.0.3"]}"""))
        System.setProperty("adkx.httpdns.servers", "${first.url("").toString().trimEnd('/')},${second.url("").toString().trimEnd('/')}")

        val expected = listOf(InetAddress.getByName("127.0.0.2"), InetAddress.getByName("127.0.0.3"))
        assertEquals(expected, HttpDns.lookup("api.pupu.example"))
        assertEquals("/httpdns/resolve?domain=api.pupu.example", second.takeRequest().path)
        // within the 60 s TTL the cache answers
        assertEquals(expected, HttpDns.lookup("api.pupu.example"))
        assertEquals(1, second.requestCount)
        // other hosts go to the system resolver
        assertEquals(InetAddress.getByName("localhost"), HttpDns.lookup("localhost")[0])
        assertEquals(1, first.requestCount)
    }
}
