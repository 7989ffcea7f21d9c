/*
 * OkHttp interceptor that normalizes the request URL, sends it, and repeats the call after an
 * IOException up to retryCount more times. Each attempt's index goes to cookHeader as a proxy
 * selector: attempt 0 keeps the host, attempt 1 switches to PuPuCaptureHelper's proxyIp and later
 * ones to proxyIp2, unless replaceProxyTest is set. A one-element array carries the last
 * IOException back to intercept as the final cause; cancelled calls and non-IO exceptions escape
 * at once.
 */
package com.prinevo.adkx.http

import android.text.TextUtils
import com.prinevo.adkx.model.HttpRecord
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * retryCount counts attempts after the first, so the default 3 allows four calls and 0 allows one.
 */
class PuPuHttpInterceptorCompat @JvmOverloads constructor(private val retryCount: Int = DEFAULT_RETRY_COUNT) : Interceptor {
    companion object {
        //默认重试次数
        const val DEFAULT_RETRY_COUNT = 3
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        request = rebuildRequest(request)
        val requestBodyRead = arrayOfNulls<RequestBody>(1)
        val cause = arrayOfNulls<IOException>(1)
        var count = 0
        //首次执行接口请求
        var response = proceedRequest(chain, request, requestBodyRead, count, cause)
        if (response != null) {
            return response
        }
        //当默认重试次数不为0
        while (response == null && count < retryCount) {
            response = proceedRequest(chain, request, requestBodyRead, ++count, cause)
        }
        if (response == null) {
            // This is reached only when every attempt threw; the last failure is kept as the cause.
            throw IOException("网络不给力，请稍后重试", cause[0])
        }
        return response
    }


    /**
     * Reappends the encoded query and fragment verbatim to the URI text, so escapes such as %20
     * stay as sent; query-less URLs are rebuilt unchanged.
     */
    private fun rebuildRequest(request: Request): Request {
        val builder = request.newBuilder()
        val urlBuilder = request.url().newBuilder()
        val encodedQuery = request.url().encodedQuery()
        if (!encodedQuery.isNullOrEmpty()) {
            val encodedFragment = request.url().encodedFragment()
            val url = request.url().uri().toString().split("?")[0] + "?$encodedQuery" + (if (encodedFragment != null) "#$encodedFragment" else "")
            builder.url(url)
        } else {
            builder.url(urlBuilder.build())
        }
        return builder.build()
    }

    /**
     * Outside the proxy branch the URL stays the original one, since the cleaned urlString reaches
     * the builder only there.
     */
    private fun cookHeader(request: Request, proxy: Int): Request {
        val requireNoneAscii = request.header(PuPuCaptureHelper.KEY_REQ_HEADER_AUTO_COMPAT_INIT_FAILED_STRATEGY) != null
        val builder = request.newBuilder()
        var urlString = request.url().uri().toString()
        if (requireNoneAscii) {
            urlString = urlString.replace("[^\\u0000-\\u007F]|\\|".toRegex(), "!")
        }
        // Marked URLs keep their address; only the identification header is rewritten, with
        // no-ident for an absent or empty one.
        if (urlString.contains("#url_ignore")) {
            //判空
            var identification = request.header(PuPuCaptureHelper.KEY_REQ_HEADER_IDENT)
            identification = if (TextUtils.isEmpty(identification)) "no-ident" else identification!!.replace("[^\\u0000-\\u007F]|\\|".toRegex(), "!")
            //处理identification
            return pruneIdentification(builder, identification)
        }
        //是否需要移除末尾?
        if (urlString.endsWith("?") && urlString.split("\\?".toRegex()).toTypedArray().size == 2) {
            urlString = urlString.replace("\\?$".toRegex(), "")
        }
        //存在proxy时，对域名进行IP替换(replaceProxyTest为null则代表正常请求,否则为测试)
        if (proxy > 0 && PuPuCaptureHelper.getInstance().replaceProxyTest == null) {
            val proxyIp = if (proxy == 1) PuPuCaptureHelper.getInstance().proxyIp else PuPuCaptureHelper.getInstance().proxyIp2
            val proxyIpUrl = proxyIp
                    ?.replace("http:", "")
                    ?.replace("https:", "")
                    ?.replace("/", "") ?: return builder.build()
            val listUrl = request.url()
            val urlObj = listUrl.host()
            val replaceUrl = HttpUrl.parse(urlString) ?: return builder.build()
            val replaceUrl1 = HttpUrl.parse(replaceUrl.toString().replaceFirst(urlObj, proxyIpUrl, false))
            val newUrl = replaceHost(replaceUrl1, replaceUrl)
            val newIcb = HttpUrl.parse(replaceUrl.toString().replaceFirst(urlObj, proxyIpUrl, false))
            val newUrlCom = if (replaceUrl1 != null) replaceHost(newIcb, replaceUrl1) else null
            // Uses the swapped URL when it parsed; otherwise newUrl is the parsed original, as
            // replaceHost returns url for a null source.
            if (newUrlCom?.host() != null) {
                builder.url(newUrlCom)
            } else {
                builder.url(newUrl)
            }
        }
        return builder.build()
    }

    private fun copyHeader(headers: Headers): Headers {
        val builder = Headers.Builder()
        for (i in 0 until headers.size()) {
            builder.add(headers.name(i), headers.value(i))
        }
        return builder.build()
    }

    /**
     * Drops empty trailing pieces and joins the rest, so abc#url_ignoredef#url_ignore becomes
     * abcdef; if all pieces are empty the header becomes empty.
     */
    private fun pruneIdentification(requestBuilder: Request.Builder, original: String): Request {
        val strings: List<String> = original.split("#url_ignore".toRegex())
        //丢弃末尾的空片段
        var timeWraps: List<String> = emptyList()
        if (!strings.isNullOrEmpty()) {
            val listIterator = strings.listIterator(strings.size)
            while (listIterator.hasPrevious()) {
                if (listIterator.previous().isNotEmpty()) {
                    // After previous(), nextIndex() points at the returned element, so +1 keeps
                    // it.
                    timeWraps = strings.subList(0, listIterator.nextIndex() + 1)
                    break
                }
            }
        }
        val builder = StringBuilder()
        for (s in timeWraps) {
            builder.append(s)
        }
        val stringBuilder = builder.toString()
        return requestBuilder.header(PuPuCaptureHelper.KEY_REQ_HEADER_IDENT, stringBuilder).build()
    }

    /**
     * Negated sum of character codes: AB gives -(65+66) = -131; empty gives -1.
     */
    private fun getAsciiCount(str: String): Int {
        if (str.isEmpty()) {
            return -1
        }
        val chars = str.toCharArray()
        var result = 0
        for (b in chars) {
            result += b.toInt()
        }
        return -result
    }

    /**
     * Millisecond precision only; the last three digits are always zero.
     */
    private fun getCurrentTimeMicros(): Long {
        return System.currentTimeMillis() * 1000
    }

    private fun proceedRequest(chain: Interceptor.Chain, originalRequest: Request, requestBodyRead: Array<RequestBody?>, count: Int, cause: Array<IOException?>): Response? {
        var response: Response? = null
        val httpRecord = HttpRecord()
        httpRecord.callTime = getCurrentTimeMicros()
        httpRecord.callStart = getCurrentTimeMicros()
        try {
            //根据requireNoneAscii配置处理header
            val request = cookHeader(originalRequest, count)
            response = chain.proceed(request);
        } catch (e: Exception) {
            // Runtime failures and cancelled calls are passed on; other exceptions turn into null, which the caller treats as a reason to retry.
            if (e !is IOException || chain.call().isCanceled) throw e
            cause[0] = e
            return null;
        }
        return response;
    }

    /**
     * Takes host, port and scheme from originHost, keeping url's path and query; a null originHost
     * returns url.
     */
    private fun replaceHost(originHost: HttpUrl?, url: HttpUrl): HttpUrl {
        return if (originHost != null) url.newBuilder().host(originHost.host()).port(originHost.port()).scheme(originHost.scheme()).build() else url
    }
}
