/*
 * Rewrites each outgoing OkHttp request and retries it when the call throws. intercept first runs
 * rebuildRequest, which either strips the '#url_ignore' marker or swaps in the scheme, host and
 * port of the server mapped to the request's group key. It then calls proceedRequest, and again up
 * to retryMaxCount more times while attempts keep failing. Each attempt goes through cookHeader,
 * which applies headers from the shared HttpManager header tool and stamps new X-B3 trace and span
 * ids ending in the attempt number. A failed attempt is recorded as an HttpRecord for
 * HttpEventListener and returns null; when every attempt fails, an IOException is thrown.
 */
package com.prinevo.adk.http;

import com.prinevo.adk.bean.HttpRecord;
import com.prinevo.adk.util.BugUtil;
import com.prinevo.adk.util.StringUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Http 拦截器
 */
public class PuPuHttpInterceptor implements Interceptor {
    /**
     * Extra attempts allowed after the first, so a request is sent at most retryMaxCount + 1 times
     * (4 with the default of 3).
     */
    private int retryMaxCount;
    private static final int DEFAULT_RETRY_COUNT = 3;

    public PuPuHttpInterceptor() {
        this(DEFAULT_RETRY_COUNT);
    }

    public PuPuHttpInterceptor(int retry) {
        retryMaxCount = retry;
    }

    /**
     * Starts from the request built by rebuildRequest on every attempt, so the ids are rebuilt
     * rather than stacked across retries. Each key from the header tool's map is removed first, so
     * the tool's value replaces any header the request already had instead of adding a duplicate.
     * When the request has a non-empty Signable header, pp-userid, pp-time, pp-code and
     * Authorization are removed and not added back.
     */
    private Request cookHeader(Request originalRequest, int reTry) {
        Request.Builder requestBuilder = originalRequest.newBuilder();
        requestBuilder.url(originalRequest.url().newBuilder().build());

        // 去掉User-Agent header
        requestBuilder.removeHeader("User-Agent");
        String apiSign = originalRequest.header("Signable");
        if (HttpManager.getInstance().sHttpHeaderTool != null) {
            Map<String, String> headerMap = HttpManager.getInstance().sHttpHeaderTool.getHeaderMap();
            if (headerMap != null && !headerMap.isEmpty()) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    requestBuilder.removeHeader(entry.getKey());
                    // 签名请求不附带身份相关的header
                    if(!StringUtil.isEmpty(apiSign)&&(entry.getKey().equals("pp-userid")||entry.getKey().equals("pp-time")||entry.getKey().equals("pp-code")||entry.getKey().equals("Authorization"))){
                        continue;
                    }
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }

        // 加入log用的
        requestBuilder.removeHeader("X-B3-TraceId");
        requestBuilder.removeHeader("X-B3-SpanId");
        // A caller-supplied trace id is cut to its first 15 characters before the attempt number
        // is appended. For example, a 20-character id on attempt 2 becomes its first 15 characters
        // followed by "2", so all retries of one request share a prefix.
        String traceId = originalRequest.header("X-B3-TraceId");
        // 没有则自己生成一个
        requestBuilder.addHeader("X-B3-TraceId",
                StringUtil.isEmpty(traceId) ? StringUtil.getTraceId() + reTry : traceId.substring(0, Math.min(15, traceId.length())) + reTry);
        // 每一次调用，不管是多次调用一个接口，还是多个接口，这个唯一标示都不一样
        requestBuilder.addHeader("X-B3-SpanId",
                StringUtil.getTraceId() + reTry);

        return requestBuilder.build();
    }

    /**
     * 复制header
     */
    private Headers copyHeader(Headers headers) {
        Headers.Builder builder = new Headers.Builder();
        for (String name : headers.names()) {
            builder.add(name, headers.get(name));
        }
        return builder.build();
    }

    /**
     * Turns an exception's simple class name into a negative pseudo status code: the sum of its
     * char values, negated, which keeps it apart from positive HTTP codes. For example, "ab" gives
     * -(97 + 98) = -195, and an empty name gives -1.
     */
    private long getAsciiCount(String text) {
        if (StringUtil.isEmpty(text)) {
            return -1;
        }
        int count = 0;
        for (char c : text.toCharArray()) {
            count = count + c;
        }
        return -count;
    }

    /**
     * A millisecond clock scaled to microseconds, so its last three digits are always zero.
     */
    private long getCurrentTimeMicros() {
        return System.currentTimeMillis() * 1000;
    }

    /**
     * Runs one attempt. headers is a one-slot holder: only the first attempt that finds the slot
     * empty copies the cooked headers into it.
     */
    private Response proceedRequest(Chain chain, Request request, Headers[] headers, int reTry) {
        // 初始化Record对象
        HttpRecord record = new HttpRecord();
        record.setCallTime(getCurrentTimeMicros());
        record.setCallStart(getCurrentTimeMicros());
        Response response;
        try {
            request = cookHeader(request, reTry);
            if (headers != null && headers[0] == null) {
                headers[0] = copyHeader(request.headers());
            }
            response = chain.proceed(request);
        } catch (Exception e) {
            // Only a failure on the first attempt is posted to BugUtil, so a request that fails on
            // several retries is reported once.
            if (reTry == 0) {
                BugUtil.postException(e,request);
            }
            long code = getAsciiCount(e.getClass().getSimpleName());
            String traceId = request.header("X-B3-TraceId");
            String SpanId = request.header("X-B3-SpanId");
            record.setTraceId(traceId);
            record.setSpanId(SpanId);
            record.setRequestMethod(request.method());
            record.setRequestUrl(request.url().toString());
            record.setResponseCode(code);
            // 错误消息
            record.setErrorMsg(e.getMessage());
            //调用结束
            record.setCallEnd(getCurrentTimeMicros());
            //交给HttpEventListener上报
            HttpEventListener.FACTORY.addToHttpRecordList(record);
            // Returning null instead of throwing is what tells intercept to try again.
            return null;
        }
        // Every response that arrives is passed to BugUtil as well, whatever its status code.
        BugUtil.postException(response,request);
        return response;
    }

    private Request pruneIdentification(Request.Builder builder, String urlStr) {
        String[] cuts = urlStr.split("#url_ignore");
        StringBuilder stringBuilder = new StringBuilder();
        for (String single : cuts) {
            stringBuilder.append(single);
        }
        return builder.url(stringBuilder.toString()).build();
    }

    /**
     * Keeps the path and query of source and takes only the scheme, host and port from httpUrl. A
     * null target, as HttpUrl.parse returns for an unparsable URL, leaves source as it was.
     */
    private HttpUrl replaceHost(HttpUrl httpUrl, HttpUrl source) {
        if (httpUrl == null) {
            return source;
        }
        HttpUrl replaced = source.newBuilder()
                .host(httpUrl.host())//替换域名
                .port(httpUrl.port())//替换端口
                .scheme(httpUrl.scheme())/*https or http*/
                .build();
        return replaced;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = rebuildRequest(chain.request());
        Headers[] headers = new Headers[1];
        int reTry = 0;
        Response response = proceedRequest(chain, request, headers, reTry);
        if (response != null) {
            int code = response.code();
            if (code == 404 || code == 500) {
                reTry = 4;
                /*这个错误有可能是后端错误，也有可能是域名问题，先设置成不反复重试*/
            }
        }
        // Only attempts that threw are retried. Any HTTP response, including an error status, ends
        // the loop and is returned as it is.
        while (response == null && reTry < retryMaxCount) {
            reTry++;
            response = proceedRequest(chain, request, headers, reTry);
        }
        if (response == null) {
            //统一的网络不给力错误提示
            throw new IOException("网络不给力，请稍后重试");
        }
        return response;
    }

    /**
     * 有的请求有'#url_ignore'这样的标志
     * <br>在经过这个方法处理后，会将URL中的'#url_ignore'标志去除
     * <br>否则按header中的组key替换域名
     */
    public Request rebuildRequest(Request originalRequest) {
        Request.Builder builder = originalRequest.newBuilder();
        String urlStr = originalRequest.url().toString();
        if (urlStr.contains("#url_ignore")) {
            return pruneIdentification(builder, urlStr);
        }

        // 获取组key
        String groupKey = HttpManager.obtainDomainNameFromHeaders(originalRequest);

        // 获取原始url
        HttpUrl httpUrl = originalRequest.url();
        // 先替换域名
        if (!StringUtil.isEmpty(groupKey)) {
            // The server for the group is looked up in sServerUrlGroup, and the group header is
            // dropped so it is not sent with the request.
            HttpUrl targetHost = HttpUrl.parse(HttpManager.getInstance().sServerUrlGroup.get(groupKey));
            // 替换掉原来的group标识
            builder.removeHeader("group");
            httpUrl = replaceHost(targetHost, originalRequest.url());
        }
        if(httpUrl != null){
            return builder.url(httpUrl).build();
        }else{
            return builder.build();
        }
    }
}
