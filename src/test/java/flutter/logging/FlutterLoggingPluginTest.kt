/*
 * Drives the logging plugin through its Flutter method channel under Robolectric, then checks what
 * reaches the .xlog files, logcat and a local LogServer. The companion holds state that every test
 * shares: the server, a temporary log directory seeded with two old 15000-byte logs, and a clock.
 * started() launches MainActivity and wraps its engine in Dart. It sends the settings and init
 * only when LogController has no current config, and then waits for the check at start to report
 * its failure. Work that finishes on background threads is awaited with waitFor.
 */
package flutter.logging

import com.google.gson.Gson
import com.prinevo.assitantx.supplier.MainActivity
import core.LogController
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files
import java.time.Instant
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import owl.LogServer
import start.Dart

/** The log SDK starts once a process, so the first test to run sends the settings and init. */
@RunWith(RobolectricTestRunner::class)
class FlutterLoggingPluginTest {
    companion object {
        const val DEVICE = "device-1"
        const val HOUR = 3600_000L
        val server: LogServer = LogServer().start()
        val logDir: File = Files.createTempDirectory("logs").resolve("plog").toFile().apply { mkdirs() }
        /**
         * With i = 0 the file is 3 days old and with i = 1 it is 2 days old. Together they hold
         * 30000 bytes, more than the 20000-byte disk cache size given at init, so the clean-up at
         * start has something to remove.
         */
        val oldLogs = listOf("acme_old1.xlog", "acme_old2.xlog").mapIndexed { i, name ->
            File(logDir, name).apply { writeBytes(ByteArray(15000)); setLastModified(now() - (3 - i) * 24 * HOUR) }
        }
        fun now() = Instant.now().toEpochMilli()
    }

    private val channel = "pplog_flutter"
    private val context = RuntimeEnvironment.getApplication()

    private fun started(): Dart {
        val dart = Robolectric.buildActivity(MainActivity::class.java,
            context.packageManager.getLaunchIntentForPackage(context.packageName)).setup()
            .let { Dart(it.get().flutterEngine!!) }
        // Only the first test to reach this point configures the SDK; later tests reuse the config
        // and find the at-start failure already recorded.
        if (LogController.currentConfig() == null) {
            // the check at start finds this config and no files for it: a failure report
            server.addFishingConfig(DEVICE, "at-start", now() - HOUR, now(), false)
            // All settings go before init, because settings made after init are refused. Each call
            // must reply success, and the method name serves as the assertion message so a failing
            // setting is named.
            listOf("setLogDirPath" to mapOf("path" to logDir.path), "setLogLevelValue" to mapOf("value" to 20),
                "setLogFileMaxSize" to mapOf("size" to 4096), "setLogDiskCacheStrategy" to mapOf("strategy" to 20, "size" to 20000),
                "setConsoleLogEnable" to mapOf("enable" to true), "setColorLogEnable" to mapOf("enable" to true),
                "setColorLogTags" to mapOf("tags" to listOf("color")), "setAutoCheckLogFishing" to mapOf("autoCheck" to true),
                "init" to mapOf("debuggable" to true, "logPubKey" to "pub", "deviceId" to DEVICE, "appType" to 7, "baseUrl" to server.baseUrl())
            ).forEach { (method, args) -> assertEquals(method, "success", dart.invoke(channel, "QuanoRaFacade-$method", args).kind) }
            // Robolectric clears the worker's queue after each test: the check at start ends first
            waitFor("the check at start reported its failure") { server.failures().any { it["fish_config_id"].asString == "at-start" } }
        }
        return dart
    }

    /**
     * Plain log calls use the "QuanoRa-" prefix, while settings and control calls use
     * "QuanoRaFacade-".
     */
    private fun Dart.log(method: String, level: Int, tag: String, message: String) =
        assertEquals("success", invoke(channel, "QuanoRa-$method", mapOf("logLevel" to level, "tag" to tag, "message" to message)).kind)

    /**
     * Joins the text of every .xlog file in the directory, so any check finds a line whichever
     * file it landed in.
     */
    private fun logText() = logDir.listFiles()!!.filter { it.name.endsWith(".xlog") }.joinToString("") { it.readText() }

    /**
     * Polls every 20 ms for up to 10 s. It then checks the condition once more, so a late success
     * passes and a timeout fails with the given message.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = now() + 10_000
        while (!condition() && now() < end) Thread.sleep(20)
        assertTrue(what, condition())
    }

    @Test
    fun logLinesReachTheFileAndConsoleAboveTheLevel() {
        val dart = started()
        dart.log("log", 20, "plain", "hello file")
        // Level 10 is below the level 20 set at init, so this line must not reach the file.
        dart.log("log", 10, "plain", "below the level")
        dart.log("colorLog", 30, "color", "a colour line")
        // "other" is not among the colour tags set at init, so this colour line is dropped.
        dart.log("colorLog", 30, "other", "not a colour tag")
        dart.log("log", 20, "long", "y".repeat(12000))
        // Lines stay buffered and do not appear in a file until flushLogFile is called.
        assertFalse("buffered until flushed", "hello file" in logText())
        assertEquals("success", dart.invoke(channel, "QuanoRaFacade-flushLogFile").kind)
        val text = logText()
        assertTrue("hello file" in text && "a colour line" in text)
        assertFalse("below the level" in text || "not a colour tag" in text)
        // a long message goes in pieces of 5418 characters under one tag
        val pieces = text.lines().filter { "[long/" in it }
        // 12000 characters split into 5418 + 5418 + 1164.
        assertEquals(listOf(5418, 5418, 1164), pieces.map { it.count { c -> c == 'y' } })
        // All three pieces carry the same text between "[long/" and "]".
        assertEquals(1, pieces.map { it.substringAfter("[long/").substringBefore("]") }.toSet().size)
        assertEquals("console on: once in logcat", 1, ShadowLog.getLogsForTag("plain").count { it.msg == "hello file" })
    }

    @Test
    fun settingsMadeBeforeInitShapeTheFilesAndLaterOnesAreRefused() {
        val dart = started()
        val config = LogController.currentConfig()!!
        assertEquals(logDir.path, config.logDirPath)
        assertEquals(4096L, config.logFileMaxSizeInBytes)
        assertEquals(20000L, config.logDiskCacheSpaceSize)
        // Three 3000-byte messages, each flushed, pass the 4096-byte file size limit, so a second
        // file with the _1 suffix after eight digits must appear.
        repeat(3) {
            dart.log("log", 40, "big", "x".repeat(3000))
            dart.invoke(channel, "QuanoRaFacade-flushLogFile")
        }
        assertTrue(logDir.listFiles()!!.any { it.name.matches(Regex("acme_\\d{8}_1\\.xlog")) })
        // Once init has run, changing the log directory replies with an error.
        assertEquals("error", dart.invoke(channel, "QuanoRaFacade-setLogDirPath", mapOf("path" to "/elsewhere")).kind)
    }

    @Test
    fun theCleanUpAtStartKeepsTheLogsWithinTheSpace() {
        started()
        // The oldest seeded file (3 days) goes to bring the logs within the space, and the
        // 2-day-old one stays; the test waits because the clean-up runs in the background.
        waitFor("oldest removed") { !oldLogs[0].exists() }
        assertTrue(oldLogs[1].exists())
    }

    @Test
    fun fishingLogUploadsTheSpanAndSaysWhenThereIsNothing() {
        val dart = started()
        dart.log("log", 20, "fish", "a line to fish")
        // The span runs from one hour back to one hour ahead, so it covers the line just logged;
        // the reply is a JSON string and the wait is 15 s.
        val reply = dart.invoke(channel, "QuanoRaFacade-fishingLog", mapOf("timeStart" to now() - HOUR, "timeEnd" to now() + HOUR), 15_000)
        val result = Gson().fromJson(reply.value as String, Map::class.java)
        assertEquals(true, result["success"])
        val ids = result["data"] as List<*>
        assertTrue(ids.isNotEmpty())
        // Finds the upload whose 1-based position n gives the id "log-n" equal to the first
        // returned id.
        val upload = server.uploads().first { "log-${server.uploads().indexOf(it) + 1}" == ids[0] }
        // Uploads asked for through fishingLog carry report_type "1"; uploads for server configs
        // carry "0".
        assertEquals("1", upload.fields["report_type"])
        ZipInputStream(ByteArrayInputStream(upload.bytes)).use { zip ->
            assertTrue(zip.nextEntry!!.name.endsWith(".xlog"))
        }
        // This span lies a few hours after the epoch, where no logs exist, so the reply is success
        // with no data.
        val none = dart.invoke(channel, "QuanoRaFacade-fishingLog", mapOf("timeStart" to HOUR, "timeEnd" to 2 * HOUR))
        assertEquals("""{"success":true}""", none.value)
        // Without timeEnd the reply is still a JSON string, but with success false.
        val missing = dart.invoke(channel, "QuanoRaFacade-fishingLog", mapOf("timeStart" to HOUR))
        assertEquals(false, Gson().fromJson(missing.value as String, Map::class.java)["success"])
    }

    @Test
    fun fishingConfigsFromTheServerLeadToUploadsOrFailureReports() {
        val dart = started()
        assertTrue(server.failures().any { it["fish_config_id"].asString == "at-start" })
        dart.log("log", 20, "fish", "asked for by the server")
        // Unlike the at-start config, this one has its flag set to true and covers the line just
        // logged, so checking leads to an upload that names f1 in its app_file field.
        server.addFishingConfig(DEVICE, "f1", now() - HOUR, now() + HOUR, true)
        assertEquals("success", dart.invoke(channel, "QuanoRaFacade-checkLogFishing").kind)
        waitFor("uploaded for f1") { server.uploads().any { "\"f1\"" in (it.fields["app_file"] ?: "") } }
        assertEquals("0", server.uploads().first { "\"f1\"" in (it.fields["app_file"] ?: "") }.fields["report_type"])
    }
}
