/*
 * Binds to DownloadService as the manifest declares it and downloads from a local server,
 * recording each DownloadListener callback as a string. The download finishes off the main thread,
 * so the tests poll, idling the main looper every 20 ms until a done or fail event arrives or time
 * runs out. The checks cover the install notification, a second download replacing a running one,
 * and a failure reported without notifications.
 */
package com.prinevo.adk.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /** FileProvider keeps each authority's roots for the process; each test's app has new folders. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Events read like prepare, 42%, done with the file's text, or fail with the message, so order
     * and content compare as plain lists.
     */
    private class Listener : DownloadService.DownloadListener {
        val events = mutableListOf<String>()
        override fun onPrepare() { events.add("prepare") }
        override fun onComplete(file: File) { events.add("done ${file.readText()}") }
        override fun onFail(msg: String) { events.add("fail $msg") }
        override fun onProgress(progress: Long) { events.add("$progress%") }
    }

    private fun download(url: String, notify: Boolean): List<String> {
        val intent = Intent(app, DownloadService::class.java)
        // Fails here if the manifest doesn't declare the service.
        assertNotNull(app.packageManager.resolveService(intent, 0))
        val binder = Robolectric.buildService(DownloadService::class.java, intent).create().get().onBind(intent)
        val listener = Listener()
        (binder as DownloadService.DownloadBinder).service.downloadApk(url, notify, listener)
        val end = System.currentTimeMillis() + 15000
        // Stops at the first done or fail, or after 15 seconds, and returns whatever was recorded.
        while (listener.events.none { it.startsWith("done") || it.startsWith("fail") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return listener.events
    }

    @Test
    fun theApkIsDownloadedAndOfferedForInstall() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("apk-bytes"))
        val events = download(server.url("/update/supplier.apk").toString(), true)
        // A nine-byte body gives a single progress event at 100% before done.
        assertEquals(listOf("prepare", "100%", "done apk-bytes"), events)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The ready notification is posted with id 1024, and its tap intent opens the APK for
        // install.
        val notification = shadowOf(manager).getNotification(1024)
        assertEquals("主子，新版已经准备好!", shadowOf(notification).contentTitle)
        val install = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        server.shutdown()
    }

    /** A second download replaces the first: the first stops and never reports done. */
    @Test
    fun aNewDownloadStopsTheOneRunning() {
        val server = MockWebServer()
        // One byte per 200 ms keeps the nine-byte old body arriving for about 1.8 seconds.
        server.enqueue(MockResponse().setBody("old-bytes").throttleBody(1, 200, TimeUnit.MILLISECONDS))
        server.enqueue(MockResponse().setBody("new-bytes"))
        val intent = Intent(app, DownloadService::class.java)
        val service = (Robolectric.buildService(DownloadService::class.java, intent).create().get().onBind(intent) as DownloadService.DownloadBinder).service
        val first = Listener()
        service.downloadApk(server.url("/old.apk").toString(), false, first)
        // Waits until the first request reaches the server, so the second download starts while
        // the first is still reading.
        server.takeRequest()
        val second = Listener()
        service.downloadApk(server.url("/new.apk").toString(), false, second)
        val end = System.currentTimeMillis() + 4000
        // A fixed four-second wait gives the first listener time to report done if it were going
        // to.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("done new-bytes", second.events.last())
        assertEquals(listOf<String>(), first.events.filter { it.startsWith("done") })
        server.shutdown()
    }

    @Test
    fun aFailedDownloadTellsTheListenerWithoutNotifications() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(404))
        // 25600 available blocks at ShadowStatFs's default 4096-byte block size make 104857600
        // bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 50000, 25600, 25600)  // 100 MB free
        // A 404 gives prepare and then the fixed failure message, with no progress.
        assertEquals(listOf("prepare", "fail 下载失败，请稍后重试"), download(server.url("/none.apk").toString(), false))
        server.shutdown()
    }
}
