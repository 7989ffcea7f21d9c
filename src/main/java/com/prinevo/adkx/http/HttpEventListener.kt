/*
 * Records timing and size details for a single OkHttp call and hands them to the shared listener
 * factory once the call finishes. The constructor captures the request's URL and method, and it
 * rewrites the host when HttpConfig maps the request to a host group. OkHttp then calls the event
 * overrides in call order, and each one stamps a field of the private HttpRecord. On
 * responseBodyEnd the record gets its URL and method and is passed to EVENT_LISTENER_FACTORY for
 * batching. A call that ends without a response-body-end event is never added to the list.
 */
package com.prinevo.adkx.http

import com.prinevo.adkx.model.HttpRecord
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

internal class HttpEventListener(call: Call) : EventListener() {

    companion object {
        /**
         * A single shared factory, so every listener feeds the same pending record lists.
         */
        val EVENT_LISTENER_FACTORY = HttpEventListenerFactory()
    }

    private val mHttpRecord: HttpRecord by lazy {
        HttpRecord()
    }

    private val mRequestUrl: String
    private val mMethod: String

    init {
        val httpConfig = HttpConfig
        val groupName = httpConfig.getHostGroupName(call.request())
        val request = call.request()
        var url = request.url.toString()
        // The host is replaced only when the request has a non-empty group name and that group
        // maps to a non-empty host; otherwise the URL is recorded exactly as requested.
        if (null != groupName && true == groupName.isNotEmpty()) {
            val groupHost = httpConfig.hostGroup[groupName]
            if (null != groupHost && true == groupHost.isNotEmpty()) {
                url = httpConfig.replaceHostInUrl(url, groupHost)
            }
        }

        mRequestUrl = url
        mMethod = request.method
        // These start times apply when no DNS lookup happens, for example on a pooled connection;
        // dnsStart overwrites them when a lookup does run.
        mHttpRecord.callTime = getCurrentTime()
        mHttpRecord.callStart = getCurrentTime()
        // Trace IDs are read here as a fallback and read again in requestHeadersEnd, which sees
        // the request after interceptors.
        mHttpRecord.traceId = request.header("Owl-TraceId") ?: request.header("X-B3-TraceId")
        mHttpRecord.spanId = request.header("X-B3-SpanId")
    }

    private fun addToHttpRecordList(httpRecord: HttpRecord) {
        httpRecord.requestUrl = mRequestUrl
        httpRecord.requestMethod = mMethod
        EVENT_LISTENER_FACTORY.addToHttpRecordList(httpRecord)
    }

    // 微妙级
    private fun getCurrentTime(): Long = System.currentTimeMillis() * 1000

    // 建立连接签名
    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        mHttpRecord.connectEnd = getCurrentTime()
    }

    // 开始建立连接签名
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        mHttpRecord.connectStart = getCurrentTime()
    }

    // DNS查询结束签名
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        mHttpRecord.dnsEnd = getCurrentTime()
    }

    // DNS查询开始签名
    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        // The call start moves to DNS start, so the reported duration runs from the lookup to the
        // end of the response body.
        mHttpRecord.callTime = getCurrentTime()
        mHttpRecord.callStart = getCurrentTime()
        mHttpRecord.dnsStart = getCurrentTime()
    }

    // 请求body内容结束
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        mHttpRecord.requestBodyLen = byteCount
    }

    // 请求header内容结束
    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        // Takes the first trace header and falls back to X-B3-TraceId; the span ID comes only from
        // X-B3-SpanId.
        mHttpRecord.traceId = request.header("Owl-TraceId") ?: request.header("X-B3-TraceId")
        mHttpRecord.spanId = request.header("X-B3-SpanId")
    }

    // 返回body结束签名
    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        mHttpRecord.responseBodyLen = byteCount
        mHttpRecord.callEnd = getCurrentTime()

        // This is the only point where a record leaves the listener, so callEnd and the body
        // length are final here.
        addToHttpRecordList(mHttpRecord)
    }

    // 返回header结束签名
    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        mHttpRecord.responseCode = response.code
        // The reason phrase is stored as errorMsg for every status, including successful ones.
        mHttpRecord.errorMsg = response.message
    }

    // TSL连接握手认证签名结束
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        mHttpRecord.secureConnectEnd = getCurrentTime()
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        mHttpRecord.secureConnectStart = getCurrentTime()
    }
}
