package com.prinevo.adkx.http

import com.prinevo.adkx.http.dns.HttpDns
import httpdns.HttpDnsResolveServer
import java.net.InetAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpDnsTest {
    // HTTP-DNS through the stand-in server of the network plugin; the first one knows no hosts
    private val first = HttpDnsResolveServer(emptyMap()).start()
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

        val expected = listOf(InetAddress.getByName("127.0.0.2"), InetAddress.getByName("127.0.0.3"))
        assertEquals(expected, HttpDns.lookup("api.pupu.example"))
        assertEquals(listOf("api.pupu.example"), second.asked())
        // within the 60 s TTL the cache answers
        assertEquals(expected, HttpDns.lookup("api.pupu.example"))
        assertEquals(1, second.asked().size)
        // other hosts go to the system resolver
        assertEquals(InetAddress.getByName("localhost"), HttpDns.lookup("localhost")[0])
        assertEquals(listOf("api.pupu.example"), first.asked())
    }
}
