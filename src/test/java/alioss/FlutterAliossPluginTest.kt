/*
 * Drives the object-storage upload plugin over its method channel from a Robolectric MainActivity,
 * against a local storage server started with key id "STS.id", secret "secret" and bucket
 * "bucket". Each test calls init with credentials and the server's endpoint, then calls upload or
 * syncUpload for a 300000-byte temp file to key a/b.jpg. It then checks the reply map, the bytes
 * the server stored, the onProgress calls back to Dart and the failure codes.
 */
package alioss

import com.prinevo.assitantx.supplier.MainActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import oss.OssServer
import start.Dart

@RunWith(RobolectricTestRunner::class)
class FlutterAliossPluginTest {
    private val channel = "pu.flutter/alioss"
    private val server = OssServer("STS.id", "secret", "bucket").start()
    /**
     * The 300000 bytes count up and wrap past 127, so a byte out of place changes the stored copy;
     * the progress test expects exactly this total.
     */
    private val file = File.createTempFile("upload", ".jpg").apply { writeBytes(ByteArray(300_000) { it.toByte() }) }

    /**
     * JUnit builds the server and the temp file anew for each test, so both are released after
     * each one.
     */
    @After
    fun stop() {
        server.stop()
        file.delete()
    }

    private fun start(): Dart {
        val context = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(MainActivity::class.java, context.packageManager.getLaunchIntentForPackage(context.packageName)).create()
        return Dart(controller.get().flutterEngine!!).also { controller.start().resume(); it.idle() }
    }

    /**
     * The secret defaults to the server's own; passing another makes later requests fail their
     * signature check.
     */
    private fun init(dart: Dart, secret: String = "secret") = dart.invoke(channel, "init",
        mapOf("accessKeyId" to "STS.id", "accessKeySecret" to secret, "securityToken" to "token", "endpoint" to server.endpoint()))

    /**
     * The "io" argument comes back as "id" in a successful reply.
     */
    private fun upload(dart: Dart, method: String = "upload", bucket: String = "bucket", path: String = file.path) =
        dart.invoke(channel, method, mapOf("bucketName" to bucket, "fileName" to "a/b.jpg", "filePath" to path, "io" to "7"), 20_000)

    @Test
    fun uploadStoresTheFileAndReportsProgress() {
        val dart = start()
        assertEquals(mapOf("isSuccess" to "true"), init(dart).value)
        assertEquals(mapOf("isSuccess" to "true", "fileName" to "a/b.jpg", "id" to "7"), upload(dart).value)
        assertArrayEquals(file.readBytes(), server.`object`("bucket", "a/b.jpg"))
        val progress = dart.callsTo(channel).filter { it.method == "onProgress" }.map { it.arguments as Map<*, *> }
        assertTrue(progress.isNotEmpty())
        // The last progress call reports the full size, 300000 of 300000 bytes, with both numbers
        // as strings.
        assertEquals(mapOf("totalSize" to "300000", "currentSize" to "300000", "key" to "a/b.jpg"), progress.last())
    }

    @Test
    fun refusedOrMissingUploadsAnswerFailure() {
        val dart = start()
        init(dart)
        val missingBucket = upload(dart, bucket = "other").value as Map<*, *>
        assertEquals(listOf("false", "a/b.jpg", "NoSuchBucket"), listOf(missingBucket["isSuccess"], missingBucket["fileName"], missingBucket["code"]))
        // A file path that does not exist answers code "-1" instead of a server code.
        assertEquals("-1", (upload(dart, path = file.path + ".gone").value as Map<*, *>)["code"])
        // Calling init again with a wrong secret replaces the credentials, so the next upload is
        // refused by the server.
        init(dart, "wrong")
        val refused = upload(dart).value as Map<*, *>
        assertEquals(listOf("false", "SignatureDoesNotMatch"), listOf(refused["isSuccess"], refused["code"]))
        assertTrue(refused["message"].toString().isNotEmpty())
        assertEquals(null, server.`object`("bucket", "a/b.jpg"))
    }

    @Test
    fun syncUploadStoresTheFileThroughItsCoroutine() {
        val dart = start()
        init(dart)
        assertEquals(mapOf("isSuccess" to "true", "fileName" to "a/b.jpg", "id" to "7"), upload(dart, "syncUpload").value)
        assertArrayEquals(file.readBytes(), server.`object`("bucket", "a/b.jpg"))
        assertEquals("NoSuchBucket", (upload(dart, "syncUpload", "other").value as Map<*, *>)["code"])
    }

    @Test
    fun uploadBeforeInitAnswersError100() {
        val reply = upload(start())
        // Without init, the plugin answers a channel error with code "100" rather than a failure
        // map.
        assertEquals(listOf("error", "100"), listOf(reply.kind, reply.code))
    }
}
