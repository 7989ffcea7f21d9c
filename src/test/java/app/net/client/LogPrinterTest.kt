/*
 * Drives LogPrinter.requestHttp against a local server scripted with three 503 replies and then
 * one success.
 */
package app.net.client

import java.io.IOException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogPrinterTest {
    @Test
    fun failedCallsAreRetriedThenTheLastFailureIsThrown() {
        MockWebServer().use { server ->
            repeat(3) { server.enqueue(MockResponse().setResponseCode(503)) }
            server.enqueue(MockResponse().setBody("""{"errcode":0}"""))
            val url = server.url("/fish_fail/v2").toString()
            // The four requests counted below add up only if the sixth argument is a retry count:
            // this call sends two and throws, and the next call gets the third 503 and then the
            // success.
            assertThrows(IOException::class.java) { LogPrinter().requestHttp("POST", url, null, "{}", 5000, 1, 10) }
            assertEquals("""{"errcode":0}""", LogPrinter().requestHttp("POST", url, mapOf("X-A" to "1"), "{}", 5000, 2, 10))
            assertEquals(4, server.requestCount)
            repeat(3) { server.takeRequest() }
            // The fourth request, the success, carries the header map passed to the second call.
            assertEquals("1", server.takeRequest().getHeader("X-A"))
        }
    }
}
