/*
 * Drives the apm_flutter and apm_white_screen method channels through a Dart helper on a real
 * MainActivity engine. It checks what APM sends to a local ApmReportServer. Env is a process-wide
 * object whose `start` runs its body only once. That body builds the activity and puts APM's
 * native-crash callback into xCrash's handler by reflection. It also records isSetup before and
 * after setup through Dart, then accepts privacy. Each test's @Before calls `start`, then posts
 * errors, traces, page events or tombstones. `events` polls the server, flushing APM between
 * polls. All tests share one setup and the server keeps every event, so each test looks for its
 * own marker.
 */
package com.prinevo.apm_flutter

import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import apm.ApmReportServer
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.prinevo.assitantx.supplier.MainActivity
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.internal.catcher.krash.NativeCrashCatcher
import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView
import org.joor.Reflect
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import start.Dart
import xcrash.ICrashCallback
import xcrash.XCrash
import java.io.File
import java.time.Duration
import java.util.Locale

/**
 * Native graphics draws real pixels for the white-screen check, and gives the class its own sandbox:
 * APM sets up once per process, here through Dart, from the one app start that all tests share.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlutterApmPluginTest {
    object Env {
        /**
         * Started on first use, in `start`; the app id and secret match those passed to setup.
         */
        val server: ApmReportServer by lazy { ApmReportServer("supplier-apm", "apm-secret").start() }
        lateinit var activity: MainActivity
        lateinit var dart: Dart
        var isSetupBefore: Any? = null
        var isSetupAfter: Any? = null

        fun start() {
            // Once `dart` is set, every later call returns at once, so setup happens once per
            // process.
            if (::dart.isInitialized) return
            val app = RuntimeEnvironment.getApplication()
            // Built from the package's launch intent, as a launcher start.
            activity = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
            dart = Dart(activity.flutterEngine!!)
            // On a phone xCrash's native library holds APM's native-crash callback; it does not load on the JVM.
            val params = NativeCrashCatcher.initialize(XCrash.InitParameters())
            // Stores that handler as `crashCallback` on the NativeHandler singleton, where the
            // crash test fetches it and calls it directly.
            Reflect.onClass("xcrash.NativeHandler").call("getInstance").set("crashCallback", Reflect.on(params).get<Any>("nativeCallback"))
            isSetupBefore = dart.invoke("apm_flutter", "isSetup").value
            // Dart sets APM up a while after the process started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // The white-screen check is allowed only for "home" and "orders". The one rule group
            // needs the crash message to contain "known-gpu-abort" and the throwable name to be
            // SIGSEGV.
            val setup = dart.invoke("apm_flutter", "setup", mapOf("enable" to true, "appId" to "supplier-apm", "appSecret" to "apm-secret",
                "host" to server.host(), "env" to "test", "isDebug" to false,
                "featureConfigs" to listOf(mapOf("name" to "WhiteScreen", "params" to mapOf("allowCheckPageSet" to listOf("home", "orders")))),
                "suppressNativeCrash" to true,
                "suppressNativeCrashConfig" to """[[{"match_key":"context.crash_info_msg","match_value":"known-gpu-abort","operate":"contain"},
                    {"match_key":"context.crash_info_throwable_name","match_value":"SIGSEGV"}]]"""))
            assertEquals("success", setup.kind)
            isSetupAfter = dart.invoke("apm_flutter", "isSetup").value
            // Records need privacy accepted, as the trace test shows.
            assertEquals("success", dart.invoke("apm_flutter", "setAcceptPrivacy", mapOf("accept" to true)).kind)
        }

        /** The received events of the given kind whose text holds marker, sending what waits meanwhile. */
        fun events(what: String, marker: String): List<JsonElement> {
            // Polls for at most 10 s and may return an empty list.
            val end = System.currentTimeMillis() + 10_000
            while (true) {
                // An empty marker matches every event of the kind.
                val found = server.events().filter { it.asJsonObject["what"]?.asString == what && marker in it.toString() }
                if (found.isNotEmpty() || System.currentTimeMillis() > end) return found
                // Sends queued records so they reach the server before the next poll.
                APM.sendAll()
                Thread.sleep(50)
            }
        }
    }

    private val dart get() = Env.dart

    @Before
    fun setUp() = Env.start()

    /**
     * Advances the main looper's clock and runs what falls due.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun setupThroughDartSetsTheSdkUp() {
        assertEquals(false, Env.isSetupBefore)
        assertEquals(true, Env.isSetupAfter)
        // Unknown methods answer "notImplemented".
        assertEquals("notImplemented", dart.invoke("apm_flutter", "other").kind)
    }

    @Test
    fun runTimeCountsFromTheProcessStart() {
        // Exactly one start event for the process; the 2 s idle in `start` lies between process
        // start and setup.
        val start = Env.events("client_apm_start_event", "").single().asJsonObject
        assertTrue(start.toString(), start["app"].asJsonObject["run_time_len"].asLong >= 2000)
    }

    @Test
    fun reportsNameTheResumedMainActivityAndTheForeground() {
        APM.postError("FlutterApmPluginTest", "inFront")
        val ui = Env.events("client_apm_error_event", "inFront").single().asJsonObject["ui"].asJsonObject
        // The page is the class name of the resumed activity.
        assertEquals(MainActivity::class.java.name, ui["page"].asString)
        assertEquals(true, ui["run_foreground"].asBoolean)
    }

    @Test
    fun infoAndExtBizInfoGoInTheRecordsSentAfter() {
        // These values appear in records sent after they are set.
        assertEquals("success", dart.invoke("apm_flutter", "setInfoConfig", mapOf("deviceId" to "device-31", "storeId" to "store-5", "unifiedVerCode" to "7001")).kind)
        assertEquals("success", dart.invoke("apm_flutter", "setExtBizInfo", mapOf("shift" to "night-shift")).kind)
        APM.postError("FlutterApmPluginTest", "afterInfo")
        val error = Env.events("client_apm_error_event", "afterInfo").single().asJsonObject
        assertEquals("device-31", error["platform"].asJsonObject["device_id"].asString)
        assertEquals("7001", error["app"].asJsonObject["unified_ver_code"].asString)
        assertEquals("store-5", error["biz"].asJsonObject["store_id"].asString)
        assertEquals("night-shift", error["ext_biz_info"].asJsonObject["shift"].asString)
    }

    @Test
    fun postErrorSendsAnErrorWithTheDartFramesAsStack() {
        // Each frame is split into class, method, file and line. For example,
        // "HomePage.build(package:app/home.dart:42)" gives c "HomePage", m "build", f
        // "package:app/home.dart:" and l 42.
        val reply = dart.invoke("apm_flutter", "postError", mapOf("tag" to "flutter", "name" to "dartError", "desc" to "Null check",
            "stackTrace" to listOf("HomePage.build(package:app/home.dart:42)", "main(package:app/main.dart:7)")))
        assertEquals("success", reply.kind)
        val error = Env.events("client_apm_error_event", "dartError").single().toString()
        assertTrue(error, """"error_stack":[{"c":"HomePage","f":"package:app/home.dart:","i_n":false,"l":42,"m":"build"},{"c":"main"""" in error)
        assertTrue(error, "Null check" in error)
    }

    @Test
    fun traceGivesAPerformanceRecordOnlyWithPrivacyAccepted() {
        fun trace(subType: String) {
            assertEquals("success", dart.invoke("apm_flutter", "performanceTraceBegin",
                mapOf("source" to "flutter", "type" to "page", "subType" to subType, "pageName" to "home", "traceKey" to subType)).kind)
            // The clock moves exactly 1200 ms between begin and end, which becomes
            // perf_value_long.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1200))
            assertEquals("success", dart.invoke("apm_flutter", "performanceTraceEnd", mapOf("traceKey" to subType)).kind)
        }
        // With privacy refused, this trace yields no record, even after it is accepted again.
        dart.invoke("apm_flutter", "setAcceptPrivacy", mapOf("accept" to false))
        trace("refusedTrace")
        dart.invoke("apm_flutter", "setAcceptPrivacy", mapOf("accept" to true))
        trace("homeRender")
        val perf = Env.events("client_apm_perf_event", "homeRender").single().toString()
        assertTrue(perf, "\"perf_value_long\":1200" in perf)
        assertEquals(0, Env.server.events().count { "refusedTrace" in it.toString() })
        // Without their argument they change nothing, and answer.
        assertEquals("success", dart.invoke("apm_flutter", "performanceTraceEnd", emptyMap<String, Any>()).kind)
        assertEquals("success", dart.invoke("apm_flutter", "setAcceptPrivacy", emptyMap<String, Any>()).kind)
    }

    @Test
    fun whitePageGivesAWhiteCheckRecordAndAPageWithContentDoesNot() {
        val ws = "apm_white_screen"
        fun open(pageId: String, pageName: String) {
            // Create, then activate; the 3 s idle lets the delayed check run.
            assertEquals("success", dart.invoke(ws, "handlerPageCreate", mapOf("pageId" to pageId, "pageName" to pageName)).kind)
            assertEquals("success", dart.invoke(ws, "handlePageActive", mapOf("pageId" to pageId)).kind)
            idleFor(3000)
        }
        fun close(pageId: String) {
            assertEquals("success", dart.invoke(ws, "handlePageInActive", mapOf("pageId" to pageId)).kind)
            assertEquals("success", dart.invoke(ws, "handlePageDestroy", mapOf("pageId" to pageId)).kind)
        }
        // Nothing drawn: the renderer's blank surface.
        open("p1", "home")
        // `first()`, since only the first "home" check matters here.
        val white = Env.events("client_apm_sampling_event", "\"page_name\":\"home\"").first().toString()
        // A blank surface counts as a white page at 100 percent.
        assertTrue(white, "\"is_white_page\":true" in white && "\"percentage\":100" in white)
        close("p1")

        // A page not in the allowed set is not checked.
        open("p2", "settings")
        close("p2")

        // A platform view with content, half blue, is drawn instead.
        val content = Env.activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // White background with a blue child over the bottom half, so about half the pixels are
        // not white.
        content.addView(FlutterMutatorView(Env.activity).apply {
            setBackgroundColor(Color.WHITE)
            addView(View(context).apply { setBackgroundColor(Color.BLUE) },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, content.height / 2, Gravity.BOTTOM))
        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Lets layout and drawing happen before the page opens.
        idleFor(100)
        open("p3", "orders")
        val orders = Env.events("client_apm_sampling_event", "\"page_name\":\"orders\"").single().toString()
        // Not white, and the percentage is two digits from 20 to 79, around the half left white.
        assertTrue(orders, "\"is_white_page\":true" !in orders && Regex("\"percentage\":[2-7]\\d,").containsMatchIn(orders))
        close("p3")
        // The "settings" page never produced a record.
        assertEquals(0, Env.server.events().count { "settings" in it.toString() })
        assertEquals("notImplemented", dart.invoke(ws, "other").kind)
    }

    @Test
    fun nativeCrashMatchingARuleGroupIsReportedAsSuppressedAndOtherOnesAsCrashes() {
        val app = RuntimeEnvironment.getApplication()
        // Writes a tombstone in xCrash's text form with signal SIGSEGV and the given abort
        // message. Its path then goes to the crash callback fetched from NativeHandler.
        fun crash(abort: String) = File(app.cacheDir, "tombstone_$abort.native.xcrash").apply {
            writeText("PPPT pid: (4321), tid: (4322), name: (render)  >>> (com.prinevo.assitantx.supplier) <<<\n" +
                "PPSG signal 11 [SIGSEGV], code 1 [SEGV_MAPERR]\nAbort message: '$abort'\n" +
                "backtrace:\n    #00 pc 0000000000012345  /data/app/lib/arm64/libgpu.so (draw+12)\n\n")
        }.path.let { Reflect.onClass("xcrash.NativeHandler").call("getInstance").get<ICrashCallback>("crashCallback").onCrash(it, null) }
        // Matches the rule group: message contains "known-gpu-abort" and the signal is SIGSEGV.
        crash("known-gpu-abort-1")
        // A SIGSEGV whose message misses the rule, so it stays a crash.
        crash("new-abort-2")
        val suppressed = Env.events("client_apm_error_event", "known-gpu-abort-1").single().toString()
        // The suppressed crash arrives as an error event with the suppression marker and the
        // backtrace's library.
        assertTrue(suppressed, "supressNativeCrash" in suppressed && "libgpu.so" in suppressed)
        assertEquals(1, Env.events("client_apm_crash_event", "new-abort-2").size)
        // The suppressed crash is not also sent as a crash event.
        assertEquals(0, Env.server.events().count { it.asJsonObject["what"]?.asString == "client_apm_crash_event" && "known-gpu-abort-1" in it.toString() })
    }

    @Test
    fun rulesReadTheLastKeyOfTheirPathAndTypeNamesHoldInATurkishLocale() {
        // The rule "context.context" must read the inner "context" key, the last key of its path,
        // and find "inner".
        val pack = JSONObject("""{"context":{"context":"inner","pid":"4321"}}""")
        fun matches(rule: String) = matchAnyRuleSet(Gson().fromJson<List<List<MatchConfig>>>("[[$rule]]",
            object : TypeToken<List<List<MatchConfig>>>() {}.type), pack)
        assertTrue(matches("""{"match_key":"context.context","match_value":"inner"}"""))
        val locale = Locale.getDefault()
        // In a Turkish locale, lowercasing "I" gives a dotless ı. "Int" must still be read as an
        // integer type, so 4321 > 4000 holds.
        Locale.setDefault(Locale("tr", "TR"))
        try {
            assertTrue(matches("""{"match_key":"context.pid","match_value":"4000","value_type":"Int","operate":">"}"""))
        } finally {
            // Restores the default so other tests keep their locale.
            Locale.setDefault(locale)
        }
    }
}
