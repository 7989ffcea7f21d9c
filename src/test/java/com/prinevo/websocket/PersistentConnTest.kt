/*
 * Runs the app's persistent WebSocket connection against a PushServer inside the test. The
 * launched MainActivity asks for the connection service, system() plays the Android system by
 * starting and stopping the services the app requested, and await drives the main looper until a
 * condition holds. Each test starts from a logged-in connection and ends by closing the activity
 * until the client reports SHUT_DOWN, then shuts the server down. The tests cover login,
 * heartbeats and reconnects, offline waits and retry limits, topic delivery with acks, client id
 * refresh, closing, the debug heartbeat override and error reports to APM.
 */
package com.prinevo.websocket

import android.app.Service
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.os.Looper
import app.connection.ConnectionStatus
import app.connection.DaemonConfig
import app.braridex.WebSocketHolder
import app.device2.MmkvInitializer
import app.websocket.AppState
import app.websocket.topic.TopicRegistrar
import app.ws.dispatch.DataPackageHandler
import com.prinevo.assitantx.supplier.MainActivity
import com.prinevo.websocket.api.PuPuPackageReceiver
import com.prinevo.websocket.api.PuPuPackageSender
import com.prinevo.websocket.api.PuPuPersistentConnector
import com.prinevo.websocket.api.PuPuPersistentConnectorAgent
import com.prinevo.websocket.api.PuPuWebSocketContentStatistics
import com.prinevo.websocket.api.pkg.basic.PuPuDataPackage
import com.prinevo.websocket.service.CompatPersistentConnService
import com.prinevo.websocket.service.PuPuPersistentConnService
import config.AppLifecycle
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import pushserver.PushServer

/**
 * Empty subclass that serves as the handler's package type in the topic test.
 */
class OrderPackage : PuPuDataPackage()

/** The long connection as the app runs it: opened by the first activity through the service, against the push server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["pushserver"]) // a sandbox of its own: the connection's singletons start fresh
class PersistentConnTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PushServer().start()
    /**
     * A getter, so each read returns the connector's current client rather than one captured when
     * the test was built.
     */
    private val client get() = PuPuPersistentConnector.getInstance().client
    private var activity: ActivityController<MainActivity>? = null
    /**
     * Keyed by class name, so repeated start requests reach the same service instance.
     */
    private val services = mutableMapOf<String, ServiceController<out Service>>()

    /** Plays the system: starts and stops the services that the app asked for. */
    private fun system() {
        val shadow = shadowOf(app)
        // Drains every pending start request; each service is created once and then receives
        // onStartCommand with the request's intent.
        generateSequence { shadow.nextStartedService }.forEach { intent ->
            @Suppress("UNCHECKED_CAST")
            services.getOrPut(intent.component!!.className) { Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create() }
                .withIntent(intent).startCommand(0, 1)
        }
        // Stopped services are destroyed and removed, so services holds only those that are still
        // running.
        generateSequence { shadow.nextStoppedService }.forEach { services.remove(it.component!!.className)?.destroy() }
    }

    /** Runs the main looper (its clock [stepMs] a step) until [done], for up to 10 s. */
    private fun await(stepMs: Long = 50, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // Each step advances the looper clock by stepMs and runs the tasks that fall due, then
        // sleeps so background threads can make progress; the test fails after 10 s of wall time.
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(20)
        }
    }

    private fun closeApp() {
        // Tearing down the last activity, then letting system() handle the stop request, is what
        // ends the connection.
        activity?.pause()?.stop()?.destroy()
        activity = null
        system()
        await { client.status == ConnectionStatus.SHUT_DOWN }
    }

    @Before
    fun startApp() {
        // Set before the activity launches, so the connection targets this server.
        AppLifecycle.url = server.url()
        activity = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        system()
        // Returns once the server has seen a login, so every test starts connected.
        await { server.logins.isNotEmpty() }
    }

    @After
    fun stop() {
        closeApp()
        shadowOf(Looper.getMainLooper()).idle()
        server.shutdown()
    }

    @Test
    fun firstActivityOpensTheConnectionThroughTheServiceAndLogsIn() {
        assertTrue(services.containsKey(PuPuPersistentConnService::class.java.name))
        val login = server.logins.single()
        assertEquals(PuPuPackageSender.getInstance().clientId, login["clientId"])
        assertTrue(PuPuPackageSender.getInstance().hasClientId())
        // The login carries the app version, the subscribed topics and the same client id that the
        // sender holds.
        assertEquals("1.0.0", login["version"])
        assertEquals(PuPuPackageSender.getInstance().allSubscribeTopic, login["topicList"])
        assertEquals(ConnectionStatus.CONNECTED, client.status)
    }

    @Test
    fun heartbeatIsAnsweredAFailureReopensAndASilentServerIsLeft() {
        // Shortens the idle timeout to 300 ms so that heartbeats and silence show up quickly;
        // finally restores 45000.
        DaemonConfig.idleTimeoutMs = 300
        try {
            server.dropConnections()
            await { client.status != ConnectionStatus.CONNECTED }
            // Advances the looper by the ping timeout so that the reconnect falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DaemonConfig.pingTimeoutMs.toLong()))
            await { server.logins.size == 2 }
            WebSocketHolder.debugger.start()
            await { server.received.count { it == "p" } >= 3 }
            // Waits two idle periods in real time while the server answers heartbeats; the
            // connection must stay up, so opened stays at 2.
            val answeredUntil = System.currentTimeMillis() + 2 * DaemonConfig.idleTimeoutMs
            await { System.currentTimeMillis() > answeredUntil }
            assertEquals(2, server.opened.get())
            assertTrue(PuPuWebSocketContentStatistics.sendHeartBeatCount >= 3 && PuPuWebSocketContentStatistics.receiverHeartBeatCount >= 2)
            // With heartbeats left unanswered, the client is expected to leave and reconnect,
            // which gives a third login and a second close.
            server.answerHeartbeat = false
            await { server.logins.size == 3 }
            assertEquals(2, server.closed.get())
        } finally {
            DaemonConfig.idleTimeoutMs = 45000
        }
    }

    @Test
    fun reconnectWaitsWhileOfflineAndStopsAfterMaxErrorCount() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        val online = manager.activeNetworkInfo
        // Lowered so that retries give up quickly; the test expects a retry count of 2 and then
        // SHUT_DOWN.
        DaemonConfig.maxErrorCount = 1
        try {
            connectivity.setActiveNetworkInfo(null)
            server.shutdown()
            await { client.status != ConnectionStatus.CONNECTED }
            // 30 s of looper time while offline leaves the retry count at 0, so reconnects wait
            // for the network.
            repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) }
            assertEquals(0, PuPuPersistentConnector.getInstance().retryTimesAfterFail)
            connectivity.setActiveNetworkInfo(online)
            // isReadyToStart is false here and true once the retries have given up.
            assertFalse(CompatPersistentConnService.isReadyToStart)
            // Steps of 1 s let the retry delays pass quickly.
            await(1000) { PuPuPersistentConnector.getInstance().retryTimesAfterFail == 2 }
            assertTrue(CompatPersistentConnService.isReadyToStart)
            assertEquals(ConnectionStatus.SHUT_DOWN, client.status)
        } finally {
            DaemonConfig.maxErrorCount = 20
        }
    }

    @Test
    fun subscribedTopicGetsItsPackagesOnTheMainThreadAndAcksThem() {
        val got = mutableListOf<Pair<OrderPackage?, Boolean>>()
        val handler = object : DataPackageHandler<OrderPackage>() {
            override fun handle(ppdp: OrderPackage?) {
                got += ppdp to (Looper.myLooper() == Looper.getMainLooper())
            }
        }
        TopicRegistrar.subscribe("orders", "created", handler)
        await { server.subscribes.any { it["topicList"] == listOf("orders") } }
        // Both packages reach the one connection; only "created" matches the handler's
        // subscription, so got holds a single package.
        assertEquals(1, server.publish("orders", "cancelled", mapOf("id" to 6), false))
        assertEquals(1, server.publish("orders", "created", mapOf("id" to 7), true))
        await { got.isNotEmpty() && server.acks.isNotEmpty() }
        val (pkg, onMain) = got.single()
        assertTrue(onMain)
        assertEquals("orders", pkg!!.topic)
        // 7 comes back as 7.0 because Gson parses numbers into a map as doubles.
        assertEquals(mapOf("id" to 7.0), pkg.data.paramObj)
        assertTrue(pkg.sourceJsonStr.contains("\"created\""))
        // The ack names the delivered package by its msg_id.
        assertEquals(pkg.msgId, (server.acks.single()["msg_id"] as Number).toLong())
        // Unsubscribes both the handler and the topic so that neither stays in the connector's
        // state.
        PuPuPackageReceiver.getInstance().removeTopicSubscriber(handler)
        PuPuPackageSender.getInstance().removeSubscribeTopic("orders")
    }

    @Test
    fun clientIdIsKeptAndRefreshReconnectsWithTheNewId() {
        val first = server.logins.single()["clientId"] as String
        // The new id must differ from the first, be stored under WebSocketCompDefault and be used
        // for the second login.
        val id = PuPuPersistentConnectorAgent.refreshClientId()
        assertTrue(id != first)
        assertEquals(id, MmkvInitializer.storage.getString("WebSocketCompDefault", "clientId", null))
        await { server.logins.size == 2 }
        assertEquals(id, server.logins[1]["clientId"])
    }

    @Test
    fun closingWhileConnectingClosesThePendingConnection() {
        // The first close ends the setUp connection; opening and closing at once must still close
        // the new one, so opened and closed both reach 2.
        PuPuPersistentConnectorAgent.close()
        await { server.closed.get() == 1 }
        assertTrue(PuPuPersistentConnectorAgent.open(null))
        PuPuPersistentConnectorAgent.close()
        await { server.opened.get() == 2 && server.closed.get() == 2 }
    }

    @Test
    fun qaHeartbeatOverrideAppliesOnlyWhenOneIsStored() {
        val info = AppState.context.applicationInfo // the app that the base layer was set up with
        // FLAG_DEBUGGABLE lets initPuPuConnector consider the stored override; while none is
        // stored, the 45000 default stays.
        info.flags = info.flags or ApplicationInfo.FLAG_DEBUGGABLE
        try {
            PuPuPersistentConnectorAgent.initPuPuConnector()
            assertEquals(45000, DaemonConfig.idleTimeoutMs)
            MmkvInitializer.storage.putString("WebSocketCompDefault", "HEART_BEAT_INTERVAL", "300")
            PuPuPersistentConnectorAgent.initPuPuConnector()
            assertEquals(300, DaemonConfig.idleTimeoutMs)
        } finally {
            info.flags = info.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
            // Clears the stored override and resets the timeout, so later tests start from the
            // defaults.
            MmkvInitializer.storage.putString("WebSocketCompDefault", "HEART_BEAT_INTERVAL", null)
            DaemonConfig.idleTimeoutMs = 45000
        }
    }

    @Test
    fun connectionErrorsReachTheApmSdkAsErrorRecords() {
        // Shares ApmTest's process-wide APM setup and report server.
        com.prinevo.infra.apm.ApmEnv.ensureSetup()
        server.shutdown()
        await { client.status != ConnectionStatus.CONNECTED }
        await(1000) { PuPuPersistentConnector.getInstance().retryTimesAfterFail >= 2 }
        // first() rather than single(), since each failed attempt may report its own error.
        val error = com.prinevo.infra.apm.ApmEnv.events("client_apm_error_event", "ConnectError").first().toString()
        assertTrue(error, "WebSocket" in error && "ConnectException" in error)
    }

    @Test
    fun lastActivityDestroyedClosesTheConnection() {
        closeApp()
        // Closing the app sends one close to the server and leaves no service running.
        await { server.closed.get() == 1 }
        assertTrue(services.isEmpty())
    }
}
