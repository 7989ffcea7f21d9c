package start

import android.app.Service
import android.content.Intent
import android.os.Looper
import apm.ApmReportServer
import com.prinevo.assitantx.supplier.MainActivity
import io.flutter.plugin.common.StandardMethodCodec
import java.io.File
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowBuild
import oss.OssServer
import owl.LogServer
import pushserver.PushServer
import config.AppLifecycle
import httpdns.HttpDnsResolveServer

/**
 * The start command (see README): launches the app from its manifest and plays Dart. Each line of the
 * file named by -Dcalls is `<channel> <method> <json arguments>`, or `intent <action>` (a notification
 * tap: before the first call a cold start, after it onNewIntent). Prints each reply and each call to Dart;
 * services that the app starts or stops are started or stopped as Android would.
 */
@RunWith(StartApp.Runner::class)
class StartApp {
    /**
     * Plays the system at process start: Robolectric's runner with its own installing of the manifest's providers
     * switched on (each made from its provider info and authority after the Application's attachBaseContext, before
     * its onCreate, as Android does), on a device of the brand that the property `brand` names (else Robolectric's).
     */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
            val environment = (sandbox as AndroidSandbox).testEnvironment
            val installProviders = environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            System.getProperty("brand")?.let {
                sandbox.robolectricClassLoader.loadClass(ShadowBuild::class.java.name).getMethod("setBrand", String::class.java).invoke(null, it)
            }
            installProviders.invoke(environment, true)
            try { super.beforeTest(sandbox, method, bootstrappedMethod) } finally { installProviders.invoke(environment, false) }
        }
    }

    private var controller: ActivityController<MainActivity>? = null
    private lateinit var dart: Dart
    private val services = mutableMapOf<String, ServiceController<out Service>>()

    /** Plays the system: starts and stops the services that the app asked for. */
    private fun system() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        generateSequence { app.nextStartedService }.forEach { intent ->
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
                .withIntent(intent).startCommand(0, 1)
            println("service $name started")
        }
        generateSequence { app.nextStoppedService }.forEach { intent ->
            services.remove(intent.component!!.className)?.destroy()?.also { println("service ${intent.component!!.className} stopped") }
        }
    }

    /** The HTTP-DNS stand-in (stubs/httpdns) on a free port; the setting adkx.httpdns.servers points the app's HTTP-DNS at it for the whole run. */
    private val httpDns = HttpDnsResolveServer(mapOf("api.pupu.example" to listOf("127.0.0.1"), "api.examplemall.example" to listOf("127.0.0.1")))
        .start().also { System.setProperty("adkx.httpdns.servers", it.url()); println("HTTP-DNS stand-in at ${it.url()}") }

    /** The OSS stand-in (stubs/oss) on a free port, started by the first line naming `$OSS` (its endpoint). */
    private val oss by lazy { OssServer("STS.supplier", "supplier-secret", "supplier").start().also { println("OSS stand-in at ${it.endpoint()}") } }

    /** The log server stand-in (stubs/owl), started by the first line naming `$LOG` (its base URL). */
    private val logServer by lazy { LogServer().start().also { println("log server stand-in at ${it.baseUrl()}") } }

    /** The APM report server stand-in (stubs/apm) on a free port, started by the first line naming `$APM` (its address). */
    private val apm by lazy { ApmReportServer("supplier-apm", "apm-secret").start().also { println("APM report server stand-in at ${it.host()}") } }

    /** The push server stand-in (stubs/pushserver) on a free port: the long connection opens to it at the app's start. */
    private val push = PushServer().start().also { AppLifecycle.url = it.url(); println("push server stand-in at ${it.url()}") }

    private fun launch(action: String? = null) {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        action?.let { intent.action = it }
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).also {
            it.create()
            dart = Dart(it.get().flutterEngine!!) { channel, call -> println("<< $channel ${call.method} ${call.arguments}") }
            it.start().postCreate(null).resume().visible()
        }
        println("started ${intent.component?.className}${action?.let { " with $it" } ?: ""}")
        dart.idle()
        system()
        repeat(100) { if (push.logins.isEmpty()) { Thread.sleep(20); dart.idle() } }
        push.received.forEach { println("push server < $it") }
    }

    @Test
    fun run() {
        val lines = File(System.getProperty("calls") ?: error("name the calls file with -Dcalls=FILE")).readLines()
        val servers = mapOf("\$OSS" to { oss.endpoint() }, "\$LOG" to { logServer.baseUrl() }, "\$APM" to { apm.host() })
        for (line in lines.map { servers.entries.fold(it.trim()) { l, (key, address) -> if (key in l) l.replace(key, address()) else l } }
            .filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val parts = line.split(Regex("\\s+"), 3)
            if (parts[0] == "wait") {
                // time passes as on a phone: the main looper runs what comes due while background work goes on
                repeat((parts[1].toInt() + 49) / 50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
                println("waited ${parts[1]} ms")
                continue
            }
            if (parts[0] == "intent") {
                if (controller == null) launch(parts[1])
                else controller!!.newIntent(Intent(parts[1])).also { println("intent ${parts[1]}"); dart.idle() }
                continue
            }
            if (controller == null) launch()
            val json = "[\"\", ${parts.getOrNull(2) ?: "null"}]".toByteArray()
            val arguments = StandardMethodCodec.INSTANCE.decodeMethodCall(ByteBuffer.wrap(json)).arguments
            println("> ${parts[0]} ${parts[1]} ${arguments ?: ""}")
            println("< ${dart.invoke(parts[0], parts[1], arguments)}")
            system()
        }
        if (controller == null) launch()
        dart.idle()
    }
}
