/*
 * Checks small adkx helpers: the gzip request interceptor, the response models' split into success
 * and error, the trace header value, and the string, hash and time rules.
 */
package com.prinevo.adkx

import com.prinevo.adkx.exception.ServerException
import com.prinevo.adkx.ext.isIP
import com.prinevo.adkx.ext.protectPhone
import com.prinevo.adkx.ext.toMD5
import com.prinevo.adkx.ext.validatePassword
import com.prinevo.adkx.http.GzipRequestInterceptorKt
import com.prinevo.adkx.http.model.PuPuErrorResponse
import com.prinevo.adkx.http.model.PuPuResponse2
import com.prinevo.adkx.http.model.PuPuSuccessResponse
import com.prinevo.adkx.http.utils.TraceStrUtils
import com.prinevo.adkx.http.utils.decode2Str
import com.prinevo.adkx.util.TimeUtils
import java.util.zip.GZIPInputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {

    @Test
    fun gzipInterceptorCompressesOnlyDeclaredBodies() {
        val server = MockWebServer()
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        val client = OkHttpClient.Builder().addInterceptor(GzipRequestInterceptorKt()).build()
        val text = "{\"a\":\"" + "b".repeat(1000) + "\"}"
        // Only a request that declares Content-Encoding gzip is to be compressed.
        fun post(gzip: Boolean) = Request.Builder().url(server.url("/"))
            .apply { if (gzip) header("Content-Encoding", "gzip") }
            .post(text.toRequestBody("application/json".toMediaType())).build()
        client.newCall(post(true)).execute().close()
        client.newCall(post(false)).execute().close()
        val gzipped = server.takeRequest()
        // The gzipped request's Content-Length matches the compressed size, and its body inflates
        // back to the text.
        assertEquals(gzipped.bodySize.toString(), gzipped.getHeader("Content-Length"))
        assertEquals(text, GZIPInputStream(gzipped.body.inputStream()).reader().readText())
        // The second request, without the header, arrives as plain text.
        assertEquals(text, server.takeRequest().body.readUtf8())
        server.shutdown()
    }

    @Test
    fun responseModelsTellServerErrorsFromSuccess() {
        val ok = PuPuResponse2<String>().apply { t = "t"; data = "d" }
        // process turns a reply with errCode left unset into a success whose body is data.
        val success = PuPuResponse2.process(ok) as PuPuSuccessResponse<String>
        assertEquals("d", success.body)
        // With data null, the success body falls back to t.
        assertEquals("t", PuPuSuccessResponse(PuPuResponse2<String>().apply { t = "t" }).body)

        // A nonzero errCode gives an error response carrying the code and a ServerException with
        // errMsg.
        val failed = PuPuResponse2.process(PuPuResponse2<String>().apply { errCode = 4001; errMsg = "closed" })
        failed as PuPuErrorResponse<String>
        assertEquals(4001, failed.errCode)
        assertEquals("closed", (failed.throwable as ServerException).message)
        // connection failures drop their message
        assertEquals(null, PuPuResponse2.create<String>(error = java.net.ConnectException("refused")).errMsg)
    }

    @Test
    fun traceValueCarriesBase64Fields() {
        val value = TraceStrUtils.makeOwlTraceValue("abc", "api.example")
        // Dash-separated like the SkyWalking sw8 header that owlTraceKey names: sample flag,
        // Base64 trace id, segment, span, then Base64 service, instance, endpoint and target.
        val parts = value.split("-")
        assertEquals(listOf("1", "0"), listOf(parts[0], parts[3]))
        assertEquals("abc", parts[1].decode2Str())
        assertEquals("APP", parts[4].decode2Str())
        assertEquals("api.example", parts[7].decode2Str())
        assertEquals("sw8", TraceStrUtils.owlTraceKey)
    }

    @Test
    fun stringAndTimeRules() {
        assertTrue("192.168.1.10".isIP())
        // A first octet of 0 and an octet above 255 are both rejected, as is a hostname.
        assertFalse("0.1.2.3".isIP())
        assertFalse("pupu.example".isIP())
        assertFalse("192.168.1.256".isIP())
        assertEquals("138****5678", "13812345678".protectPhone())
        assertTrue(validatePassword("abc12345"))
        // A password needs letters and digits and at least 8 characters: digits alone fail, and
        // abc1234 fails at 7.
        assertFalse(validatePassword("12345678"))
        assertFalse(validatePassword("abc1234"))
        // The standard lowercase hex MD5 digest of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", "abc".toMD5())
        // getDeltaT(a, b) formats b minus a: 150 000 ms gives 2 minutes, cut down, and 3 725 000
        // ms gives 1 hour 2 minutes with the seconds dropped.
        assertEquals("30秒后", TimeUtils.getDeltaT(0, 30_000))
        assertEquals("2分钟后", TimeUtils.getDeltaT(0, 150_000))
        assertEquals("1小时2分钟后", TimeUtils.getDeltaT(0, 3_725_000))
        // With the end before the start the overdue form is used, and 125 000 ms gives 3 minutes,
        // rounded up.
        assertEquals("超时3分钟", TimeUtils.getDeltaT(125_000, 0))
    }
}
