/*
 * Exercises services built by ServiceFactory against one MockWebServer. It covers configured
 * headers and trace IDs, error codes reaching a PuPuViewModel, retries of dropped connections, a
 * gzip request body surviving a retry, added interceptors and per-method timeouts. setUp creates
 * the provider, points HttpConfig at the server with two fixed headers, and installs an HttpTimer
 * with no retry interval. tearDown restores the default timer, because ServiceFactory holds it
 * across tests. The `request` helper runs a call through the view model's Rx DSL and pumps the
 * main looper until `onFinally` runs.
 */
package com.prinevo.adkx.http

import android.os.Looper
import com.prinevo.adkx.app.PuPuApplicationProvider
import com.prinevo.adkx.http.interceptor.SpecificTimeout
import com.prinevo.adkx.model.PuPuResponse
import com.prinevo.adkx.viewmodel.PuPuViewModel
import io.reactivex.Observable
import java.io.IOException
import java.util.zip.GZIPInputStream
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

@RunWith(RobolectricTestRunner::class)
class ServiceFactoryTest {
    /**
     * Paths are relative to the base URL given to HttpConfig.
     */
    interface Api {
        @GET("user/info")
        fun info(@Header(IHttpHeader.HEADER_SIGNABLE) signable: String? = null): Observable<PuPuResponse<Info>>

        /**
         * Limits this method's calls to 300 ms each, as the last test times.
         */
        @SpecificTimeout(durationMS = 300)
        @GET("user/info")
        fun quickInfo(): Observable<PuPuResponse<Info>>

        /**
         * Marks the body for gzip; the retry test decompresses what arrives.
         */
        @Headers("Content-Encoding: gzip")
        @POST("user/info")
        fun save(@Body info: Info): Observable<PuPuResponse<Info>>
    }

    /**
     * Filled from the JSON key "user_name", so the converter maps snake case onto this field.
     */
    class Info {
        var userName: String? = null
    }

    class Vm : PuPuViewModel() {
        /**
         * Each server or HTTP error as code and message, in arrival order.
         */
        val errors = mutableListOf<Pair<Int?, String?>>()
        override fun onResponseError(errCode: Int?, errMsg: String?) = errors.add(errCode to errMsg)
    }

    private val server = MockWebServer()

    @Before
    fun setUp() {
        // the system creates the library's provider at process start; it captures the application
        Robolectric.setupContentProvider(PuPuApplicationProvider::class.java)
        server.start()
        HttpConfig.init(server.url("/").toString(), object : IHttpHeader {
            override fun getHeaderMap() = mapOf("pp-app" to "supplier", "Authorization" to "token")
        })
        // Zero interval so retries in these tests do not wait.
        ServiceFactory.setCurHttpTimer(HttpTimer().apply { retryInterval = 0 })
    }

    @After
    fun tearDown() {
        ServiceFactory.resetDefaultHttpTimer()
        server.shutdown()
    }

    /** Runs a request through the view model's Rx DSL and waits for its result on the main thread. */
    private fun <T> request(vm: Vm, observable: Observable<PuPuResponse<T>>): PuPuResponse<T>? {
        var result: PuPuResponse<T>? = null
        var done = false
        // `onNext` keeps the response and hands it to `handleResponse`, which passes a nonzero
        // errcode on to `onResponseError`.
        vm.request<T> {
            this.observable = observable
            onFinally { done = true }
            onNext { result = it; vm.handleResponse(it) }
        }
        // Gives up after 15 s; the result stays null when `onNext` never ran, as on an HTTP error.
        val end = System.currentTimeMillis() + 15000
        while (!done && System.currentTimeMillis() < end) {
            // Results are delivered on the main thread, so its queue must be run for callbacks to
            // fire.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun serviceCallCarriesConfiguredHeadersAndServerErrorsReachTheViewModel() {
        val api = ServiceFactory.create(Api::class.java)
        val vm = Vm()
        server.enqueue(MockResponse().setBody("""{"errcode":0,"data":{"user_name":"Ann"}}"""))
        // "user_name" in the body arrives as `userName`.
        assertEquals("Ann", request(vm, api.info())!!.data!!.userName)
        val sent = server.takeRequest()
        assertEquals("supplier", sent.getHeader("pp-app"))
        assertEquals("token", sent.getHeader("Authorization"))
        // Every call gets a 16-character B3 trace ID.
        assertEquals(16, sent.getHeader(IHttpHeader.HEADER_X_B3_TRACE_ID)!!.length)
        // A zero errcode reports no error.
        assertEquals(listOf<Pair<Int?, String?>>(), vm.errors)

        // the server's own error code, then an HTTP error
        server.enqueue(MockResponse().setBody("""{"errcode":1001,"errmsg":"no such user"}"""))
        request(vm, api.info())
        server.enqueue(MockResponse().setResponseCode(500))
        // An HTTP 500 never reaches `onNext`, so the helper returns null while the view model
        // still records an error.
        assertNull(request(vm, api.info()))
        // The server's code 1001 comes first, then -1 for the HTTP failure.
        assertEquals(listOf(1001, -1), vm.errors.map { it.first })
        assertEquals("no such user", vm.errors[0].second)
    }

    @Test
    fun signedRequestsLeaveIdentityOutAndFailedConnectionsAreRetried() {
        val api = ServiceFactory.create(Api::class.java)
        // The first connection drops before any response, so the client must retry to get the next
        // one.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        server.enqueue(MockResponse().setBody("""{"errcode":0}"""))
        // "1" is the signable header value.
        assertNotNull(api.info("1").blockingFirst())
        server.takeRequest()
        val retried = server.takeRequest()
        // A signed request leaves the Authorization header out but keeps "pp-app".
        assertNull(retried.getHeader("Authorization"))
        assertEquals("supplier", retried.getHeader("pp-app"))
        // The trace ID of a signed request ends with the signable value.
        assert(retried.getHeader(IHttpHeader.HEADER_X_B3_TRACE_ID)!!.endsWith("1"))
    }

    @Test
    fun aRetriedGzipPostArrivesWhole() {
        // The server reads the whole request and then drops the connection, so the retry has to
        // send the body a second time.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
        server.enqueue(MockResponse().setBody("""{"errcode":0}"""))
        ServiceFactory.create(Api::class.java).save(Info().apply { userName = "Ann" }).blockingFirst()
        server.takeRequest()
        // The retried body still decompresses to the full JSON.
        assertEquals("""{"user_name":"Ann"}""", GZIPInputStream(server.takeRequest().body.inputStream()).reader().readText())
    }

    @Test
    fun addedInterceptorsRunAndSpecificTimeoutsShortenTheCall() {
        val tag = Interceptor { it.proceed(it.request().newBuilder().header("X-Added", "yes").build()) }
        ServiceFactory.addInterceptors(tag)
        val api = ServiceFactory.create(Api::class.java)
        server.enqueue(MockResponse().setBody("{}"))
        api.info().blockingFirst()
        assertEquals("yes", server.takeRequest().getHeader("X-Added"))
        // Removed so later calls and tests do not carry the header.
        ServiceFactory.removeInterceptor(tag)

        // every try (the first and three retries) waits 300 ms at most, not the 10 s default
        repeat(4) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)) }
        val start = System.currentTimeMillis()
        // `blockingFirst` wraps the IOException in a RuntimeException.
        val e = assertThrows(RuntimeException::class.java) { ServiceFactory.create(Api::class.java).quickInfo().blockingFirst() }
        // The cause carries the library's fixed network-error message.
        assertEquals("网络不给力，请稍后重试", (e.cause as IOException).message)
        // Four tries well under 4 s show each one ended near its 300 ms limit.
        assert(System.currentTimeMillis() - start < 4000)
    }
}
