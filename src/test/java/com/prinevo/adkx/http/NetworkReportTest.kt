/*
 * Checks that calls through the service client's OkHttpClient are recorded and uploaded in batches
 * to the APM report endpoint. The first test points ApmConfig at one local server and HttpConfig
 * at another, then makes ten calls. It then reads the gzip JSON batch, with its app id and
 * signature headers. The second test checks that rewriting a URL onto a group host keeps that
 * host's port.
 */
package com.prinevo.adkx.http

import com.google.gson.JsonParser
import com.prinevo.adkx.app.PuPuApplicationProvider
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkReportTest {

    @Test
    fun callsOfTheServiceClientAreReportedInBatches() {
        // Creates the provider before any config init, as process start would.
        Robolectric.setupContentProvider(PuPuApplicationProvider::class.java)
        val api = MockWebServer()
        val report = MockWebServer()
        // Base URL without a trailing slash; the request path seen below is "/datareport/report"
        // under it.
        ApmConfig.init("supplier-app", "secret", report.url("").toString().trimEnd('/'))
        HttpConfig.init(api.url("/").toString(), object : IHttpHeader {
            override fun getHeaderMap() = emptyMap<String, String>()
        })
        report.enqueue(MockResponse().setBody("{}"))
        val client = ServiceFactory.getOkHttpClient()
        // Each response body is read and closed by `use`, so each of the ten calls completes.
        repeat(10) {
            api.enqueue(MockResponse().setBody("ok"))
            client.newCall(Request.Builder().url(api.url("/ping")).build()).execute().use { it.body!!.string() }
        }
        // Waits at most 5 s and gives null if no batch arrived.
        val sent = report.takeRequest(5, TimeUnit.SECONDS)
        assertNotNull(sent)
        assertEquals("/datareport/report", sent!!.path)
        assertEquals("supplier-app", sent.getHeader("X-Pupu-Appid"))
        // Only the signature's length is checked.
        assertEquals(32, sent.getHeader("X-Pupu-Signature-Value")!!.length)
        val records = JsonParser.parseString(GZIPInputStream(sent.body.inputStream()).reader().readText()).asJsonArray
        // At least ten, since other records may share the batch.
        assertTrue(records.size() >= 10)
        val last = records.last().asJsonObject
        assertEquals("network_performance", last.get("what").asString)
        assertEquals("supplier-app", last.get("app_id").asString)
        api.shutdown()
        report.shutdown()
    }

    @Test
    fun aGroupCallIsRecordedWithTheGroupHostsPort() {
        // Scheme, host and port come from the group base, and path and query are kept; the base's
        // trailing slash is not doubled.
        assertEquals("http://127.0.0.1:8080/user/info?id=1",
            HttpConfig.replaceHostInUrl("http://api.example/user/info?id=1", "http://127.0.0.1:8080/"))
    }
}
