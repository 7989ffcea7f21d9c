/*
 * Records one OkHttp call's timings, sizes, status and trace identifiers into an ApmV2NetTrace and
 * hands it to onEnd when the call ends or fails. Each instance is created per call and registers
 * itself in a shared map keyed by the Call. That map lets the companion's inCreateRetryCount reach
 * it from outside the listener, and callEnd and callFailed remove the entry. Phase durations are
 * SystemClock.uptimeMillis differences between matching start and end callbacks, while timestamp
 * uses ModuleRegistry.now.
 */
package com.prinevo.infra.apm.internal.catcher.net

import android.os.SystemClock
import com.prinevo.infra.apm.internal.data.model.context.ApmV2NetTrace
import com.prinevo.infra.apm.internal.utils.APMComplianceTroubles
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.ConcurrentHashMap
import com.prinevo.infra.apm.internal.utils.JsonUtil
import app.device2.ModuleRegistry
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake

class NetEventCatcherImpl(
    call: Call,
    private val onEnd: (ApmV2NetTrace) -> Unit
) : EventListener(), ExtEvent {

    companion object {
        const val HEADER_OWL_TRACE_ID = "Owl-TraceId"
        const val HEADER_X_B3_SPAN_ID = "X-B3-SpanId"

        @Volatile
        private var hasAcceptedPrivacyAgreement = false

        /**
         * Holds only calls still in flight and is looked up by Call equality, so a retry counted
         * after removal is dropped.
         */
        private var liveEventCatcher = ConcurrentHashMap<Call, NetEventCatcherImpl>()

        internal fun alive(call: Call, eventCatcher: NetEventCatcherImpl) {
            liveEventCatcher.put(call, eventCatcher)
        }

        internal fun dead(call: Call): NetEventCatcherImpl? {
            return liveEventCatcher.remove(call)
        }

        /**
         * Unknown calls are ignored. A registered call bumps its retryCount, which callFailed
         * turns into isPerceived.
         */
        internal fun inCreateRetryCount(call: Call) {
            if (liveEventCatcher.containsKey(call)) {
                liveEventCatcher[call]?.inCreateRetryCount()
            }
        }
    }

    @Volatile
    private var start = 0L

    @Volatile
    private var retryCount = 0

    @Volatile
    private var dnsStart = 0L

    @Volatile
    private var connectStart = 0L

    @Volatile
    private var requestStart = 0L

    @Volatile
    private var responseStart = 0L

    @Volatile
    private var secureConnectStart = 0L


    private val netTrace: ApmV2NetTrace = ApmV2NetTrace()

    /**
     * Trace headers read here are only initial values, since requestHeadersEnd overwrites them
     * from the request actually written. Absent headers become empty strings.
     */
    init {
        val req = call.request()
        netTrace.timestamp = ModuleRegistry.now()
        netTrace.requestUrl = req.url.toString()
        netTrace.requestMethod = req.method
        netTrace.traceId = req.header(HEADER_OWL_TRACE_ID) ?: ""
        netTrace.spanId = req.header(HEADER_X_B3_SPAN_ID) ?: ""

        // start is the baseline for duration. dnsStart resets it, so when DNS runs the total is
        // measured from the lookup. On a pooled connection with no DNS, it stays at construction
        // time.
        start = SystemClock.uptimeMillis()
        alive(call, this)
    }

    private fun checkPrivacyAgreement(): Boolean {
        return APMComplianceTroubles.INSTANCE.isAccept
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        netTrace.timestamp = ModuleRegistry.now()
        start = SystemClock.uptimeMillis()
        dnsStart = SystemClock.uptimeMillis()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        netTrace.dnsDuration = SystemClock.uptimeMillis() - dnsStart
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        connectStart = SystemClock.uptimeMillis()
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        secureConnectStart = SystemClock.uptimeMillis()
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        netTrace.tslHandshakeDuration = SystemClock.uptimeMillis() - secureConnectStart
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        netTrace.connectDuration = SystemClock.uptimeMillis() - connectStart
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        netTrace.protocol = connection.protocol().toString()
        // The peer IP is stored only after the privacy agreement is accepted. Otherwise connectIp
        // keeps its default.
        if (checkPrivacyAgreement()) {
            netTrace.connectIp = connection.socket().inetAddress.hostAddress ?: ""
        }
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        requestStart = SystemClock.uptimeMillis()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        request.header(HEADER_OWL_TRACE_ID)?.let { netTrace.traceId = it }
        request.header(HEADER_X_B3_SPAN_ID)?.let { netTrace.spanId = it }
        // For requests with a body, requestBodyEnd overwrites this value, so requestDuration then
        // spans headers plus body from the same requestStart.
        netTrace.requestDuration = SystemClock.uptimeMillis() - requestStart
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        netTrace.reqPkgLen = byteCount
        netTrace.requestDuration = SystemClock.uptimeMillis() - requestStart
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        responseStart = SystemClock.uptimeMillis()
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        netTrace.statusCode = response.code
        netTrace.statusMsg = response.message
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        val current = SystemClock.uptimeMillis()
        // A successful call gets its total duration here, when the response body finishes, not in
        // callEnd.
        netTrace.duration = current - start
        netTrace.responseDuration = current - responseStart
        netTrace.rspPkgLen = byteCount
    }

    override fun responseBizInfo(code: Int?, msg: String?) {
        netTrace.errorCode = code
        netTrace.errorMsg = msg
    }

    override fun responseExtInfo(map: Map<String, Any?>) {
        map.forEach {
            // Null values are skipped. Others are converted with the shared Gson into JSON trees
            // under their map key.
            if (it.value != null) {
                netTrace.extra.add(it.key, JsonUtil.gson.toJsonTree(it.value))
            }
        }
    }

    override fun inCreateRetryCount() {
        retryCount++
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        dead(call)
        onEnd.invoke(netTrace)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        dead(call)
        val callEnd = onEnd
        val endNetData = netTrace

        // Failure duration is measured at the moment of failure from the same start that
        // responseBodyEnd uses.
        endNetData.duration = SystemClock.uptimeMillis() - start

        // A recognized exception type overwrites the status code and message. Otherwise the code
        // becomes OTHER only if no HTTP status was recorded (still 0), and the message is set only
        // when the exception has one.
        IOExceptionTypeKt.getIOExceptionType(ioe)?.let {
            endNetData.statusCode = it.code
            endNetData.statusMsg =
                it.desc + " msg:${ioe.message} cause msg:${ioe.cause?.message}"
        } ?: run {
            if (endNetData.statusCode == 0)
                endNetData.statusCode = IOExceptionType.OTHER.code

            if (!ioe.message.isNullOrEmpty())
                endNetData.statusMsg =
                    "msg:${ioe.message} cause msg:${ioe.cause?.message}"
        }

        // Any retry counted through the companion marks the call as perceived: one retry gives 1,
        // none gives 0.
        endNetData.isPerceived = if (retryCount > 0) 1 else 0

        callEnd(endNetData)
    }
}
