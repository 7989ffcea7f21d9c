/*
 * Runs FileDownloadService under Robolectric against MockWebServer and checks the events a
 * StateListener receives. `download` sends the service's own start intent and replays it into a
 * built service. It binds to register the listener before `startCommand`, then pumps the main
 * looper until "complete" appears or 20 s pass. The tests cover a full download with progress and
 * a notification, a 404, a body of unknown length, and a connection stopped before it connects.
 */
package com.prinevo.adkx.service

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.prinevo.adkx.app.PuPuApplicationProvider
import com.prinevo.adkx.service.download.DownloadEvent
import com.prinevo.adkx.service.download.FileDownloadService
import com.prinevo.adkx.service.download.StateListener
import com.prinevo.adkx.service.download.connection.BaseDownloadConnection
import androidx.core.content.FileProvider
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileDownloadServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /** FileProvider keeps each authority's roots for the process; each test's app has new folders. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Records callbacks as strings in order: "start", each progress value, "failed <message>",
     * "complete".
     */
    class Listener : StateListener {
        val events = mutableListOf<String>()
        var file: File? = null
        override fun onDownloadStart(url: String) { events.add("start") }
        override fun onProgressChanged(url: String, progress: Int) { events.add("$progress") }
        override fun onFailed(url: String, e: Exception?) { events.add("failed ${e?.message}") }
        override fun onComplete(url: String, file: File?) { this.file = file; events.add("complete") }
    }

    private fun download(event: DownloadEvent): Listener {
        Robolectric.setupContentProvider(PuPuApplicationProvider::class.java)
        FileDownloadService.start(event)
        // Captures the intent that `FileDownloadService.start` sent.
        val intent = shadowOf(app).nextStartedService
        val controller = Robolectric.buildService(FileDownloadService::class.java, intent).create()
        val listener = Listener()
        (controller.get().onBind(intent) as FileDownloadService.DownloadFileBinder).service.registerListener(listener)
        controller.startCommand(0, 1)
        val end = System.currentTimeMillis() + 20000
        // "complete" also follows a failure, as the 404 test shows, so it ends the wait in every
        // case.
        while ("complete" !in listener.events && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return listener
    }

    @Test
    fun downloadsTheFileWithProgressAndAnInstallNotification() {
        val server = MockWebServer()
        // 50,000 bytes, each of value 7, sent with a Content-Length.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(50_000) { 7 })))
        // The query "?v=2" is not part of the file name: the file is named after the last path
        // segment, in the external cache folder.
        val listener = download(DownloadEvent(server.url("/files/app.apk?v=2").toString(), isShowNotification = true))
        assertEquals("start", listener.events.first())
        // Progress ends at 100, just before "complete".
        assertEquals(listOf("100", "complete"), listener.events.takeLast(2))
        assertEquals(File(app.externalCacheDir, "app.apk"), listener.file)
        assertEquals(50_000L, listener.file!!.length())
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Exactly one notification, the install notification.
        assertEquals(1, manager.activeNotifications.size)
        server.shutdown()
    }

    @Test
    fun aServerErrorFailsTheDownload() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(404))
        val listener = download(DownloadEvent(server.url("/files/none.apk").toString()))
        // The exact sequence: no progress at all, and "complete" after the failure.
        assertEquals(listOf("start", "failed 下载失败，请求资源失败", "complete"), listener.events)
        // No file is handed over after a failure.
        assertEquals(null, listener.file)
        server.shutdown()
    }

    @Test
    fun aDownloadOfUnknownLengthReportsNoNegativeProgress() {
        val server = MockWebServer()
        // Chunked in 4096-byte pieces with no Content-Length, so the total is unknown.
        server.enqueue(MockResponse().setChunkedBody(Buffer().write(ByteArray(50_000) { 7 }), 4096))
        val listener = download(DownloadEvent(server.url("/files/app.apk").toString()))
        // With no known length there are no progress events at all.
        assertEquals(listOf("start", "complete"), listener.events)
        assertEquals(50_000L, listener.file!!.length())
        server.shutdown()
    }

    @Test
    fun aConnectionStoppedBeforeItConnectsIsUnbound() {
        val connection = BaseDownloadConnection(app)
        // `onResume` starts the bind; `onStop` comes before the service connects.
        connection.onResume()
        connection.onStop()
        assertTrue(connection in shadowOf(app).unboundServiceConnections)
    }
}
