/*
 * Uploads a file through FileTransferManager to a local server and checks the listener's callbacks
 * and the multipart request that arrives, then checks that a missing file fails at once. The
 * listener counts a latch down on success or failure, and the test waits on it because the upload
 * ends off the test thread.
 */
package com.prinevo.adkx.http

import com.prinevo.adkx.http.transfer.FileTransferManager
import com.prinevo.adkx.http.transfer.IFileTransferListener
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileTransferManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    class Listener : IFileTransferListener {
        val events = mutableListOf<String>()
        // Released by either final callback, so await returns once the upload ends either way.
        val done = CountDownLatch(1)
        override fun onStart() { events.add("start") }
        override fun onTransferred(progress: Int) { events.add("$progress%") }
        override fun onSucceeded(file: File) { events.add("ok ${file.name}"); done.countDown() }
        override fun onFailed(e: Exception) { events.add("failed ${e.message}"); done.countDown() }
    }

    @Test
    fun uploadsTheFileAsMultipartWithProgress() {
        val server = MockWebServer()
        server.enqueue(MockResponse())
        val file = folder.newFile("report.txt").apply { writeText("x".repeat(20000)) }
        val listener = Listener()
        FileTransferManager(listener).upload(server.url("/upload").toString(), file,
            mapOf("Authorization" to "token"), mapOf("kind" to "log"))
        assertTrue(listener.done.await(5, TimeUnit.SECONDS))
        assertEquals("start", listener.events.first())
        // Progress reaches 100% just before the success callback.
        assertEquals("100%", listener.events[listener.events.size - 2])
        assertEquals("ok report.txt", listener.events.last())
        val sent = server.takeRequest()
        assertEquals("token", sent.getHeader("Authorization"))
        val body = sent.body.readUtf8()
        // The file goes as a part named file carrying its own name, beside a form part for each
        // entry of the last map.
        assertTrue(body.contains("name=\"file\"; filename=\"report.txt\""))
        assertTrue(body.contains("name=\"kind\""))
        server.shutdown()
    }

    @Test
    fun aMissingFileMakesNoCall() {
        val listener = Listener()
        // upload returns null, and the listener hears only the fixed failure, with no start.
        assertNull(FileTransferManager(listener).upload("http://127.0.0.1:1/upload", File(folder.root, "none")))
        assertEquals(listOf("failed 文件不存在"), listener.events)
    }
}
