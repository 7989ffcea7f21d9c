/*
 * Exercises three HTTP helpers: CacheInterceptor switching requests to cache-only when no network
 * is active, GZipUtil compression, and RealHostnameVerifier's lookup of a host's group.
 */
package com.prinevo.adk.http

import android.content.Context
import android.net.ConnectivityManager
import com.prinevo.adkx.app.PuPuApplicationProvider
import java.lang.reflect.Proxy
import java.util.zip.GZIPInputStream
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdkHttpTest {

    @Test
    fun offlineCallsAreServedFromTheCacheOnly() {
        Robolectric.setupContentProvider(PuPuApplicationProvider::class.java)
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("fresh").addHeader("Pragma", "no-cache"))
        val client = OkHttpClient.Builder().addInterceptor(CacheInterceptor()).build()
        val online = client.newCall(Request.Builder().url(server.url("/goods")).build()).execute()
        assertEquals("fresh", online.body!!.string())
        assertNull(online.header("Pragma"))

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the next call is treated as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = client.newCall(Request.Builder().url(server.url("/goods")).build()).execute()
        assertEquals(504, offline.code)  // nothing cached: OkHttp answers unsatisfiable, the server is not asked
        // The offline answer carries this Cache-Control: cached content only, at most 3600 seconds
        // old.
        assertEquals("public, only-if-cached, max-age=3600", offline.header("Cache-Control"))
        assertEquals(1, server.requestCount)
        server.shutdown()
    }

    @Test
    fun gzipRoundTrips() {
        val zipped = GZipUtil.compressForGzip("商品 goods")
        assertEquals("商品 goods", GZIPInputStream(zipped.inputStream()).readBytes().decodeToString())
        assertNull(GZipUtil.compressForGzip(""))
    }

    @Test
    fun onlyHostsOfTheGroupsAreVerifiedAgainstTheGroupsFirstHost() {
        val verifier = RealHostnameVerifier(mapOf("biz" to listOf("https://api.example.com", "https://backup.example.com")))
        // Builds a session whose getPeerCertificates throws and whose other methods return null,
        // so no certificate check can pass.
        val unverified = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SSLSession::class.java)) { _, m, _ ->
            if (m.name == "getPeerCertificates") throw SSLPeerUnverifiedException("none") else null
        } as SSLSession
        // A host outside every group fails and leaves bizHost unset.
        assertFalse(verifier.verify("other.example.org", unverified))
        assertNull(verifier.bizHost)
        // A group's second host still fails on the certificates, but bizHost becomes the host of
        // that group's first URL.
        assertFalse(verifier.verify("backup.example.com", unverified))
        assertEquals("api.example.com", verifier.bizHost)
    }
}
