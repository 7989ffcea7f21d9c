/*
 * OkHttp event listener that builds one timing record per call and hands it to the shared FACTORY.
 * The constructor fixes the URL and method to report, and each callback stamps a phase time on a
 * lazily created record: DNS, connect, TLS, request headers and body, response. The record is
 * submitted only in responseBodyEnd, after which a new one starts. Calls that fail or end without
 * a response body produce no submitted record. Times are millisecond clock values scaled by 1000.
 */
package com.prinevo.adk.http;

import com.prinevo.adk.bean.HttpRecord;
import com.prinevo.adk.exception.HttpEventListenerException;
import com.prinevo.adk.util.BugUtil;
import com.prinevo.adk.util.LogCat;
import com.prinevo.adk.util.StringUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

@Deprecated
public class HttpEventListener extends EventListener {

    /**
     * Shared instance that HttpDns also registers; every finished record is handed to it through
     * addToHttpRecordList.
     */
    public static final HttpEventListenerFactory FACTORY = new HttpEventListenerFactory();

    private final String mRequestUrl;
    private final String mMethod;
    /**
     * Created lazily by getHttpRecord and set to null after submission, so each submission starts
     * a fresh record.
     */
    private HttpRecord mHttpRecord;

    /**
     * When HttpManager.obtainDomainNameFromHeaders yields a name with a non-empty entry in
     * sServerUrlGroup, the reported URL uses that server's host. The request itself is not changed
     * here; only the recorded URL differs.
     */
    public HttpEventListener(Call call) {
        // 取header请求域名
        String domainName = HttpManager.obtainDomainNameFromHeaders(call.request());
        String url = call.request().url().toString();
        // 域名对应的服务地址不为空，替换host
        if (!StringUtil.isEmpty(domainName)) {
            String serverUrl = HttpManager.getInstance().sServerUrlGroup.get(domainName);
            if (!StringUtil.isEmpty(serverUrl)) {
                url = HttpManager.replaceHostInUrl(url, serverUrl);
            }
        }
        this.mRequestUrl = url;
        this.mMethod = call.request().method();
        LogCat.d("RequestUrl：" + mRequestUrl);
        getHttpRecord().setCallTime(getCurrentTime());
        getHttpRecord().setCallStart(getCurrentTime());
    }

    /**
     * Fills in URL and method, adds fallback trace ids if none were captured, and submits the
     * record. Any exception is wrapped in HttpEventListenerException and posted rather than thrown
     * into OkHttp.
     */
    private void addToHttpRecordList(HttpRecord httpRecord) {
        try {
            if (httpRecord != null) {
                httpRecord.setRequestUrl(this.mRequestUrl);
                httpRecord.setRequestMethod(this.mMethod);
                // With no X-B3-TraceId header seen, trace and span ids both become
                // StringUtil.getTraceId() followed by "0".
                if (StringUtil.isEmpty(httpRecord.getTraceId())) {
                    httpRecord.setTraceId(StringUtil.getTraceId() + "0");
                    httpRecord.setSpanId(StringUtil.getTraceId() + "0");
                }
                FACTORY.addToHttpRecordList(httpRecord);
            }
            this.mHttpRecord = null;
        } catch (Exception x) {
            BugUtil.postException(new HttpEventListenerException(x.getMessage()));
        }
    }

    /**
     * Scales milliseconds by 1000, so precision stays at one millisecond: 1500 ms becomes 1500000.
     */
    private long getCurrentTime() {
        return System.currentTimeMillis() * 1000;
    }

    private HttpRecord getHttpRecord() {
        if (mHttpRecord == null) {
            mHttpRecord = new HttpRecord();
        }
        return mHttpRecord;
    }

    //区间A 请求开始 ->DNS预解析结束
    @Override
    public void dnsStart(Call call, String domainName) {
        // Overwrites the call times set in the constructor, so the record starts at DNS start.
        // When OkHttp skips DNS, as on a reused connection, the constructor's values remain.
        super.dnsStart(call, domainName);
        LogCat.d("dnsStart");
        getHttpRecord().setCallTime(getCurrentTime());
        getHttpRecord().setCallStart(getCurrentTime());
        getHttpRecord().setDnsStart(getCurrentTime());
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        LogCat.d("dnsEnd");
        getHttpRecord().setDnsEnd(getCurrentTime());
    }

    //区间B DNS预解析结束->TCP连接结束
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        LogCat.d("connectStart");
        getHttpRecord().setConnectStart(getCurrentTime());
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        LogCat.d("connectFailed" + ioe.getMessage());
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol)
    {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        LogCat.d("connectEnd");
        getHttpRecord().setConnectEnd(getCurrentTime());
    }

    //区间C TCP连接结束->SSL连接结束 对应 HTTP的 ssl 建立时长
    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        LogCat.d("secureConnectStart");
        getHttpRecord().setSecureConnectStart(getCurrentTime());
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        LogCat.d("secureConnectEnd");
        getHttpRecord().setSecureConnectEnd(getCurrentTime());
    }

    //区间D SSL连接结束->请求 Header发送完毕
    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
    }

    //请求Header结束
    @Override
    public void requestHeadersEnd(Call call, Request request) {
        // Reads the ids from the request as actually sent, so B3 headers added by interceptors are
        // captured; a missing header stores null.
        super.requestHeadersEnd(call, request);
        String traceId = request.header(HttpConstants.HEADER_X_B3_TRACE_ID);
        String spanId = request.header(HttpConstants.HEADER_X_B3_SPAN_ID);
        getHttpRecord().setTraceId(traceId);
        getHttpRecord().setSpanId(spanId);
        LogCat.d("traceId=" + traceId);
        LogCat.d("spanId=" + spanId);
    }

    //区间E 请求 BODY 发送结束
    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        getHttpRecord().setRequestBodyLen(byteCount);
    }

    //区间F 服务端响应
    @Override
    public void responseHeadersEnd(Call call, Response response) {
        // The status message is stored as the error message for every response, including a
        // successful one.
        super.responseHeadersEnd(call, response);
        getHttpRecord().setResponseCode(response.code());
        getHttpRecord().setErrorMsg(response.message());
    }

    //区间G 接收到服务端响应 Body 结束
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // The record is submitted only at this point; callFailed and callEnd record nothing.
        super.responseBodyEnd(call, byteCount);
        LogCat.d("responseBodyEnd----" + byteCount);
        getHttpRecord().setResponseBodyLen(byteCount);
        getHttpRecord().setCallEnd(getCurrentTime());
        addToHttpRecordList(getHttpRecord());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
    }

}
