/*
 * Runs the APM SDK end to end against an in-process report server. ApmEnv sets the SDK up once per
 * process and polls the server for received events, while ApmTest posts errors, network traces,
 * performance traces and crashes, and feeds crash files to the catchers, then checks what arrives.
 * The @Before hook re-applies the app id, the secret and the host before each test, because
 * several tests point mainConfig.host at a MockWebServer. Events are matched by their "what" kind
 * and by a marker string embedded in the report, so tests that share the one server do not pick up
 * each other's events.
 */
package com.prinevo.infra.apm

import android.os.SystemClock
import apm.ApmReportServer
import app.device2.ModuleRegistry
import com.google.gson.JsonElement
import com.prinevo.infra.apm.apis.APMNetEventCatcher
import com.prinevo.infra.apm.apis.config.APMConfig
import com.prinevo.infra.apm.apis.model.PerformanceEventModel
import com.prinevo.infra.apm.internal.APMPerformanceTrace
import com.prinevo.infra.apm.internal.catcher.anr.AnrCatcher
import com.prinevo.infra.apm.internal.catcher.krash.NativeCrashCatcher
import com.prinevo.infra.apm.internal.utils.PuPuTimeSyncController
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import sync.ApmSyncDataManager
import sync.ApmSyncDataWrapper
import xcrash.ICrashCallback
import xcrash.XCrash
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** One report server and one APM setup for the whole run (APM sets up once per process). */
object ApmEnv {
    /**
     * Lazy, so the server starts on first use and then serves every test class in the process,
     * including the connection tests that call ensureSetup.
     */
    val server: ApmReportServer by lazy { ApmReportServer("supplier-apm", "apm-secret").start() }
    /**
     * True only in the process where this object ran APM.setup; the asserts that depend on the
     * pre-setup error and on the previous handler run only then.
     */
    var setupHere = false
    /**
     * Collects the throwables handed to the default handler that was installed before setup.
     */
    val previousHandlerGot = ArrayList<Throwable>()

    fun ensureSetup() {
        if (!APM.isSetup()) {
            // Installed before setup, so the crash test can check that the handler in place
            // afterwards passes the crash on to this one.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> previousHandlerGot += e }
            // Posted before setup on purpose; the first test expects exactly one such event, which
            // shows errors sent before setup are kept rather than lost.
            APM.postError("ApmTest", "beforeSetup")
            APM.setAcceptPrivacy(true)
            APM.setup(RuntimeEnvironment.getApplication(), APMConfig().apply {
                appId = "supplier-apm"; appSecret = "apm-secret"; host = server.host()
            })
            setupHere = true
        }
        // Re-applied on every call because tests change the host and the privacy state; this
        // points reports back at the shared server.
        APM.setAcceptPrivacy(true)
        APM.mainConfig.apply { appId = "supplier-apm"; appSecret = "apm-secret"; host = server.host() }
    }

    /** The received events of the given kind whose text holds marker, sending what waits meanwhile. */
    fun events(what: String, marker: String, sendAll: Boolean = true): List<JsonElement> {
        // Waits up to 10 s of wall time, polling every 50 ms.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // An event counts only when both its what field and its serialized text match.
            val found = server.events().filter { it.asJsonObject["what"]?.asString == what && marker in it.toString() }
            // At the deadline whatever was found is returned, possibly empty, so the caller's
            // single() or size check reports the failure.
            if (found.isNotEmpty() || System.currentTimeMillis() > end) return found
            // sendAll pushes stored records that are still waiting; the native crash check passes
            // false to show that its report went out without this push.
            if (sendAll) APM.sendAll()
            Thread.sleep(50)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ApmTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = ApmEnv.ensureSetup()

    @Test
    fun errorsBeforeAndAfterSetupAreStoredAndSentSigned() {
        APM.postError("ApmTest", "afterSetup", "sub", "desc", "value", IllegalArgumentException("bad"))
        // The server keeps only reports whose signature headers check out.
        val error = ApmEnv.events("client_apm_error_event", "afterSetup").single().asJsonObject
        assertEquals("supplier-apm", error["app_id"].asString)
        assertTrue(error["context"].toString().contains("IllegalArgumentException"))
        // The events are counted rather than taken with single(), so a duplicate send of the
        // pre-setup error also fails.
        if (ApmEnv.setupHere) assertEquals(1, ApmEnv.events("client_apm_error_event", "beforeSetup").size)
    }

    @Test
    fun filteredErrorIsDroppedAndARefusedReportStaysStoredForTheNextSend() {
        // The filter returns true only for the error whose info is "filtered", and a true result
        // drops that error.
        APM.setErrorFilter { _, errorType, info, _, _, _ -> errorType == "ApmTest" && info == "filtered" }
        try {
            APM.postError("ApmTest", "filtered")
            APM.postError("ApmTest", "kept")
            ApmEnv.events("client_apm_error_event", "kept").single()
            // "filtered" was posted before "kept", so finding no trace of it once "kept" has
            // arrived shows it was dropped.
            assertEquals(0, ApmEnv.server.events().count { "filtered" in it.toString() })
        } finally {
            APM.setErrorFilter(null)
        }

        val refusing = MockWebServer().apply {
            // The one queued reply carries a nonzero errcode, which the SDK is expected to treat
            // as a refusal.
            enqueue(MockResponse().setBody("""{"errcode":40001,"errmsg":"refused"}"""))
            start()
        }
        // Reports go to the refusing server until the host is restored below.
        APM.mainConfig.host = refusing.url("").toString().trimEnd('/')
        APM.postError("ApmTest", "refusedOnce")
        // takeRequest waits up to 10 s; the body holds the marker, so the report was sent once
        // before it was refused.
        assertTrue(refusing.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8().contains("refusedOnce"))
        // Kept in the app's database, where the next run's sends find it.
        APM.application.openOrCreateDatabase("apm.db", 0, null).use { db ->
            db.rawQuery("SELECT id FROM APMV2DepositRecord WHERE info LIKE ?", arrayOf("%refusedOnce%")).use { assertEquals(1, it.count) }
        }
        refusing.shutdown()
        // With the host restored, the next send delivers the kept record; exactly one arrival
        // shows it was neither lost nor sent twice.
        APM.mainConfig.host = ApmEnv.server.host()
        assertEquals(1, ApmEnv.events("client_apm_error_event", "refusedOnce").size)
    }

    @Test
    fun okHttpCallGivesOneNetTraceWithStatusTraceIdAndBizCode() {
        val target = MockWebServer().apply {
            enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody("""{"errcode":7,"errmsg":"sold out"}"""))
            start()
        }
        // The event listener factory hooks each call, and the interceptor's lambda maps the JSON
        // body to an (errcode, errmsg) pair, which the trace is expected to carry as error_code
        // and message.
        val client = OkHttpClient.Builder()
            .eventListenerFactory(APMNetEventCatcher.NetEventCatcherFactory)
            .addInterceptor(APMNetEventCatcher.NetEventBizInfoCatcherInterceptor({ body ->
                JSONObject(body).let { Pair(it.getInt("errcode"), it.getString("errmsg")) }
            }))
            .build()
        // The Owl-TraceId value is the marker that the trace is found by; the body is read in full
        // so that the call completes.
        client.newCall(Request.Builder().url(target.url("/goods")).header("Owl-TraceId", "trace-net-1").build())
            .execute().use { it.body!!.string() }
        val trace = ApmEnv.events("network_performance", "trace-net-1").single().toString()
        assertTrue(trace, "\"status_code\":200" in trace && "\"error_code\":7" in trace && "sold out" in trace)
        // The regex accepts any scheme, host and port before /goods, since MockWebServer picks a
        // free port.
        assertTrue(trace, Regex("\"request_url\":\"[^\"]*/goods\"").containsMatchIn(trace))
        target.shutdown()
    }

    @Test
    fun performanceTraceGivesElapsedTimeAndAnUnendedOneTimesOut() {
        val key = APM.performanceTraceBegin(PerformanceEventModel("application", "LaunchTime", "ApmTestPhase"), "perf-1")
        // ShadowSystemClock moves the clock that SystemClock reports under Robolectric, so the
        // trace measures exactly 2500 ms without waiting.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500))
        APM.performanceTraceEnd(key)
        val perf = ApmEnv.events("client_apm_perf_event", "ApmTestPhase").single().toString()
        assertTrue(perf, "\"perf_value_long\":2500" in perf)

        // Begun with a 50 ms timeout; half a second of real time later the trace has expired, so
        // ending it yields null.
        APMPerformanceTrace.beginTrace(PerformanceEventModel("application", "LaunchTime", "Late"), "perf-late", SystemClock.uptimeMillis(), 50)
        Thread.sleep(500)
        assertNull(APMPerformanceTrace.endTraceAction("perf-late"))
    }

    @Test
    fun aTraceBegunAgainUnderItsKeyOutlivesTheFirstOnesTimeout() {
        // The second begin reuses the key without a timeout, and the first begin's 50 ms timeout
        // must not remove it, so ending the trace still returns a result.
        APMPerformanceTrace.beginTrace(PerformanceEventModel("application", "LaunchTime", "Again"), "perf-again", SystemClock.uptimeMillis(), 50)
        APMPerformanceTrace.beginTrace(PerformanceEventModel("application", "LaunchTime", "Again"), "perf-again")
        Thread.sleep(500)
        assertNotNull(APMPerformanceTrace.endTraceAction("perf-again"))
    }

    @Test
    fun uncaughtCrashIsSentAtOnceBeforeSevenWaitingRecordsAndThePreviousHandlerRuns() {
        // Seven begin/end pairs leave seven perf records waiting to be sent.
        repeat(7) { APM.performanceTraceEnd(APM.performanceTraceBegin(PerformanceEventModel("application", "LaunchTime", "Waiting$it"), "wait-$it")) }
        val stored = CountDownLatch(1)
        // The latch opens when the sync manager calls this supplier, so the test waits until the
        // manager has reached this task before it crashes.
        ApmSyncDataManager.instance().submit(ApmSyncDataWrapper().apply { setRecordSupplier { stored.countDown(); null } }, true)
        stored.await(10, TimeUnit.SECONDS)
        val crash = IllegalStateException("apm-test-crash")
        // Calls the current default handler directly, as the runtime would for an uncaught
        // exception.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        // Sent before the handler returns.
        assertEquals(1, ApmEnv.server.events().count { it.asJsonObject["what"]?.asString == "client_apm_crash_event" && "apm-test-crash" in it.toString() })
        // The previous handler exists only where setup ran in this process, so the check is
        // skipped elsewhere.
        if (ApmEnv.setupHere) assertEquals(listOf<Throwable>(crash), ApmEnv.previousHandlerGot)
    }

    @Test
    fun serverDateHeaderBecomesServerTime() {
        // Clears the cached server time by reflection, so the next response's Date header is read
        // fresh.
        PuPuTimeSyncController::class.java.getDeclaredField("serverTime").apply { isAccessible = true }.set(null, null)
        val dated = MockWebServer().apply {
            enqueue(MockResponse().setHeader("Date", "Tue, 01 Jan 2030 00:00:00 GMT").setBody("""{"errcode":0}"""))
            start()
        }
        APM.mainConfig.host = dated.url("").toString().trimEnd('/')
        try {
            APM.postError("ApmTest", "dated")
            // The path shows that the request was a report upload.
            assertTrue(dated.takeRequest(10, TimeUnit.SECONDS)!!.path!!.endsWith("/owl-client-receiver/receiver/report"))
            val end = System.currentTimeMillis() + 15000
            // Polls for up to 15 s until ModuleRegistry.now() passes the mark.
            while (ModuleRegistry.now() < 1893456000000L && System.currentTimeMillis() < end) Thread.sleep(20)
            // now() must lie within 60 s after the mark, which allows for the time that passes
            // after the response.
            assertTrue(ModuleRegistry.now() - 1893456000000L in 0..60_000)
        } finally {
            // Resets server time to local time, so later tests do not run with a clock set ahead.
            ModuleRegistry.setServerTime(System.currentTimeMillis())
            dated.shutdown()
        }
    }

    @Test
    fun tombstoneAndAnrTraceBecomeNativeCrashAndAnrRecords() {
        // Both catchers register callbacks on the same InitParameters; the private fields are read
        // by reflection so the test can call the callbacks as xCrash would.
        val params = NativeCrashCatcher.initialize(AnrCatcher.initialize(app, XCrash.InitParameters()))
        fun callback(name: String) = XCrash.InitParameters::class.java.getDeclaredField(name)
            .apply { isAccessible = true }.get(params) as ICrashCallback
        val tombstone = File(app.cacheDir, "tombstone_apm.native.xcrash").apply {
            // The text holds the fields the native report is checked for: the signal, the abort
            // message, a native backtrace frame and a Java stack.
            writeText("PPPT pid: (4321), tid: (4322), name: (render)  >>> (com.prinevo.assitantx.supplier) <<<\n" +
                "PPSG signal 11 [SIGSEGV], code 1 [SEGV_MAPERR]\nAbort message: 'apm-native-abort'\n" +
                "backtrace:\n    #00 pc 0000000000012345  /data/app/lib/arm64/libapp.so (crash+12)\n\n" +
                "java stacktrace:\n    at com.prinevo.Render.draw(Render.java:1)\n\n")
        }
        val anr = File(app.cacheDir, "tombstone_apm.anr.xcrash").apply {
            writeText("pid: 4321  >>> com.prinevo.assitantx.supplier <<<\n\n" +
                "\"main\" prio=5 tid=1 Blocked\n  at com.prinevo.Wait.hold(Wait.java:10)\n\n" +
                "shortMsg:\nANR Input dispatching timed out (apm-anr-test)\n\n")
        }
        callback("nativeCallback").onCrash(tombstone.path, null)
        // With sendAll false, the native crash report must arrive without a forced send.
        val native = ApmEnv.events("client_apm_crash_event", "apm-native-abort", sendAll = false).single().toString()
        assertTrue(native, "SIGSEGV" in native && "libapp.so" in native && "Render.draw" in native)

        callback("anrCallback").onCrash(anr.path, null)
        // The context is expected to carry the ANR name without the parenthesised marker, along
        // with the blocked main-thread stack.
        val anrEvent = ApmEnv.events("client_apm_anr_event", "apm-anr-test").single().asJsonObject["context"].asJsonObject
        assertEquals("ANR Input dispatching timed out", anrEvent["anr_name"].asString)
        assertTrue(anrEvent.toString(), "Wait.hold" in anrEvent["anr_stack_traces"].toString())
    }
}
