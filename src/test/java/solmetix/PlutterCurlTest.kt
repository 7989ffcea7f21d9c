package solmetix

import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText
import android.widget.TextView
import com.prinevo.assitantx.supplier.MainActivity
import com.prinevo.assitantx.supplier.R
import com.prinevo.libcurl.CurlActivity
import com.prinevo.libcurl.CurlAutoDetectActivity
import com.prinevo.libcurl.ProgressButton
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.Dart
import httpdns.HttpDnsResolveServer
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class PlutterCurlTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    private val body = """{"host":"j1.store.example","ips":["10.0.0.7"]}"""

    @After
    fun stop() = server.shutdown()

    private lateinit var main: MainActivity
    /**
     * One diagnosis entry: the request goes to the server's resolve path with the header X-Store:
     * s1, and detection and traceroute use 127.0.0.1.
     */
    private val config = mapOf("url" to server.url("/httpdns/resolve?domain=j1.store.example").toString(),
        "headers" to listOf("X-Store: s1"), "host" to "127.0.0.1", "detect_domain" to "127.0.0.1", "is_traceroute_domain" to true)

    private fun main() = Robolectric.buildActivity(MainActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    /**
     * Alternates running the main looper with 10 ms sleeps for up to 15 s. It asserts nothing, so
     * callers must check the outcome themselves.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * openCurlPage as Dart calls it, up to the screen it opens and the diagnosis run there; the engine
     * holds only the reply, and a garbage collection runs while the diagnosis goes on.
     */
    private fun diagnose(answers: MutableList<Any?>, arguments: Map<String, Any> = mapOf("urlList" to listOf(config), "storeId" to "s1",
        "userAgent" to "ua")): CurlAutoDetectActivity {
        // Queues the single response that the diagnosis request consumes.
        server.enqueue(MockResponse().setBody(body))
        main = main()
        val codec = StandardMethodCodec.INSTANCE
        // The reply callback decodes the envelope into answers, which is all the test keeps of the
        // call.
        main.flutterEngine!!.dartExecutor.handleMessageFromDart("plutter_curl",
            codec.encodeMethodCall(MethodCall("openCurlPage", arguments))) { answers += codec.decodeEnvelope(it) }
        // openCurlPage must start the auto-detect screen; its intent carries the arguments on to
        // that screen.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CurlAutoDetectActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(CurlAutoDetectActivity::class.java, intent).setup().get()
        screen.findViewById<ProgressButton>(R.id.progressButton).performClick()
        // The loop ends only once this weak reference is cleared, which proves a collection ran
        // while the diagnosis was under way; the reply must still come after it.
        val sentinel = WeakReference(Any())
        while (sentinel.get() != null) System.gc()
        idleUntil { answers.isNotEmpty() }
        return screen
    }

    @Test
    fun openCurlPageRunsCurlAndTracerouteAndAnswersWithTheLog() {
        val answers = mutableListOf<Any?>()
        val screen = diagnose(answers)
        val log = answers.single() as String
        // The log must hold the first request's block: method and domain, the server's host and
        // port, then the timing section.
        assertTrue(log, log.contains("请求1: \nGET: domain=127.0.0.1\nHost: ${server.hostName}:${server.port}\n** Timing Details **"))
        assertTrue(log, log.contains("time_total: "))
        assertTrue(log, log.contains("-- RESPONSE START --\n$body\n-- RESPONSE END --"))
        assertTrue(log, log.contains("traceroute to 127.0.0.1 (127.0.0.1), 20 hops max"))
        // The header from the config must reach the server with its value unchanged.
        assertEquals("s1", server.takeRequest().getHeader("X-Store"))
        // The screen shows the same text that Dart received.
        assertEquals(log, screen.findViewById<TextView>(R.id.resultText).text.toString())
        val status = screen.findViewById<TextView>(R.id.statusText)
        val button = screen.findViewById<ProgressButton>(R.id.progressButton)
        // After a run, the status text switches to the label for running the diagnosis again.
        assertEquals("重新诊断", status.text.toString())
        // the status row, after the button in its frame, is drawn over it: the button is not raised above it
        assertTrue("button z ${button.z} over the status", (status.parent as android.view.View).z >= button.z)
        // The progress button ends at progress 2.
        assertEquals(2, button.progress)
        // a second run from the screen does not answer the call again
        server.enqueue(MockResponse().setBody(body))
        button.performClick()
        idleUntil { status.text == "重新诊断" }
        assertEquals(1, answers.size)
    }

    @Test
    fun withoutUrlListTheBuiltInConfigsAskTheHttpDnsServersOfTheSetting() {
        val httpDns = HttpDnsResolveServer(mapOf("j1.store.example" to listOf("127.0.0.1"))).start()
        // The system property points the app's HTTP-DNS at this server, and the finally block
        // clears it so later tests are unaffected.
        System.setProperty("adkx.httpdns.servers", httpDns.url())
        try {
            // Empty arguments leave out urlList, so the plugin falls back to its built-in configs.
            val log = mutableListOf<Any?>().also { diagnose(it, emptyMap()) }.single() as String
            // The five lookups must arrive in exactly this order, j1 three times.
            assertEquals(listOf("j1.store.example", "uc1.store.example", "cauth.store.example", "j1.store.example", "j1.store.example"),
                httpDns.asked())
            // The resolver's answer for j1 appears in the log as the response body.
            assertTrue(log, log.contains("""{"errcode":0,"data":["127.0.0.1"]}"""))
        } finally {
            System.clearProperty("adkx.httpdns.servers")
            httpDns.stop()
        }
    }

    @Test
    fun saveWritesTheLogAsJpegToPictures() {
        val screen = diagnose(mutableListOf())
        screen.findViewById<TextView>(R.id.saveButton).performClick()
        // Saving ends with a toast; the test waits for its text before it queries MediaStore.
        idleUntil { ShadowToast.getTextOfLatestToast() == "已保存至相册" }
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val saved = app.contentResolver.query(images, null, null, null, null)!!
        assertTrue(saved.moveToFirst())
        // The display name is network_detect_ followed by digits and .jpg.
        assertTrue(saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)).matches(Regex("network_detect_\\d+\\.jpg")))
        assertEquals("Pictures", saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)))
        val bytes = app.contentResolver.openInputStream(ContentUris.withAppendedId(images, saved.getLong(0)))!!.readBytes()
        // The file starts with FF D8, the JPEG start-of-image marker.
        assertEquals(listOf(0xFF, 0xD8), bytes.take(2).map { it.toInt() and 0xFF })
    }

    @Test
    fun getUrlInfoAnswersWithTheInfoOfEachUrl() {
        // Responses are served in order: /a gets 200 with the body, /b gets 404.
        server.enqueue(MockResponse().setBody(body))
        server.enqueue(MockResponse().setResponseCode(404))
        val dart = Dart(main().flutterEngine!!)
        val reply = dart.invoke("plutter_curl", "getUrlInfo",
            mapOf("urlList" to listOf(server.url("/a").toString(), server.url("/b").toString())), 15000)
        val info = reply.value as String
        assertTrue(info, info.contains("> GET /a HTTP/1.1") && info.contains("< HTTP/1.1 200 OK") && info.contains(body))
        assertTrue(info, info.contains("> GET /b HTTP/1.1") && info.contains("< HTTP/1.1 404 Client Error"))
        // With no urlList the call replies success with a null value.
        assertEquals(Dart.Reply("success", null), dart.invoke("plutter_curl", "getUrlInfo", emptyMap<String, Any>()))
        // Any other method replies notImplemented.
        assertEquals("notImplemented", dart.invoke("plutter_curl", "other").kind)
    }

    @Test
    fun curlScreenShowsTheOutputOfTheTypedUrlAndClears() {
        server.enqueue(MockResponse().setBody(body))
        val component = ComponentName(app, CurlActivity::class.java)
        // Throws if CurlActivity is not declared in the manifest, so the test fails early.
        app.packageManager.getActivityInfo(component, 0)
        val screen = Robolectric.buildActivity(CurlActivity::class.java, Intent().setComponent(component)).setup().get()
        val input = screen.findViewById<EditText>(R.id.urlInput)
        val output = screen.findViewById<TextView>(R.id.resultText)
        input.setText(server.url("/ping").toString())
        screen.findViewById<TextView>(R.id.curlButton).performClick()
        idleUntil { output.text.isNotEmpty() }
        // The output shows the response status line and ends with the body.
        assertTrue(output.text.toString(), output.text.contains("< HTTP/1.1 200 OK") && output.text.endsWith(body))
        screen.findViewById<android.view.View>(R.id.clearButton).performClick()
        // The clear button empties the URL input.
        assertEquals("", input.text.toString())
    }
}
