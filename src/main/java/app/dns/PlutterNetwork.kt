/*
 * Bridges Flutter method-channel calls to a single OkHttp client held in this object. init reads
 * configuration from the call arguments and builds the client with timeouts, pool and dispatcher
 * limits, a DNS resolver, interceptors and a disk cache. request must run after init, or it
 * answers with an error. It turns the call's url, method, headers and body into an OkHttp request
 * and enqueues it, and ResponseCallback2 returns the protocol, status code, message and body text,
 * or an error, through the MethodChannel.Result, normally posted to the main looper.
 */
package app.dns

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.prinevo.adkx.http.GzipRequestInterceptorKt
import com.prinevo.infra.apm.apis.APMNetEventCatcher
import com.prinevo.infra.apm.apis.BizInfoConverter
import com.prinevo.plutter_network.dns.DnsHostnameVerifier
import com.prinevo.plutter_network.dns.HttpDnsInterceptor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.IOException
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import debug.DebugSwitch
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

object PlutterNetwork {

    /**
     * When true, ResponseCallback2 answers on the OkHttp callback thread; when false, every reply
     * goes through mainHandler.
     */
    var debugMode: Boolean = false

    /**
     * Stays null until setupConfig has run, and request checks it before doing anything else.
     */
    private var client: OkHttpClient? = null
    private var clientBuilder: OkHttpClient.Builder? = null
    /**
     * These three limits hold the values from the latest init call and are null when that argument
     * was absent.
     */
    private var maxRequests: Int? = null
    private var maxRequestsPerHost: Int? = null
    private var maxIdlePoolConnections: Int? = null
    /**
     * Handler bound to the main looper; results are posted through it so that the
     * MethodChannel.Result is answered on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Configuration runs synchronously on the calling thread before success is posted, so the
     * client already exists when the Dart side gets the reply.
     */
    fun init(context: Context, methodCall: MethodCall, result: MethodChannel.Result, printLog: ((String) -> Unit)?) {
        // 初始化
        setupConfig(context, methodCall, printLog)
        // 返回结果 无意义
        mainHandler.post { result.success(null) }
    }

    @SuppressLint("CustomX509TrustManager")
    private class TrustAllManager : X509TrustManager {
        @SuppressLint("TrustAllX509TrustManager")
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        }

        @SuppressLint("TrustAllX509TrustManager")
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }

    /**
     * Each call builds a new client and replaces the old one, so calling init again discards the
     * earlier configuration.
     */
    private fun setupConfig(context: Context, methodCall: MethodCall, printLog: ((String) -> Unit)?) {
        // The comparison with true means that only a Boolean true turns the feature on; a missing
        // value, a string or a number counts as off.
        val enableHttpDns = methodCall.argument<Any>("enableDnsOptimize") == true
        CachedDnsResolver.setHttpDnsEnabled(enableHttpDns)

        val enableSystemDnsTimeout = methodCall.argument<Any>("enableSystemDnsTimeout") == true
        CachedDnsResolver.setSystemDnsEnabled(enableSystemDnsTimeout)

        // Only an explicit true for "debug" gives true. Because the result is ORed with the
        // switch's current value on the next line, init can turn DebugSwitch on but never off.
        val enableTrustAllSsl = methodCall.argument<Boolean>("debug")?.takeIf { it }?.let {
            true
        } ?: false
        // Debug模式下强制信任所有证书
        DebugSwitch.isEnabled = enableTrustAllSsl || DebugSwitch.isEnabled

        // The response cache lives in a "network" folder under the external cache dir, capped at
        // 10 * 1024 * 1024 = 10485760 bytes; the toLong makes the product a Long.
        val dir = File(context.externalCacheDir, "network")
        val cache = Cache(dir, 10 * 1024 * 1024.toLong()) // 10M

        // A missing retryCount means 0 retries, and a negative value is clamped to 0 when
        // RetryInterceptor is created.
        val maxRetries = methodCall.argument<Number>("retryCount")?.toInt() ?: 0

        // The timeout is in milliseconds and defaults to 5000. Each of the four timeouts is raised
        // to at least 1000, so 300 becomes 1000.
        val commonTimeout =
            methodCall.argument<Number>("timeoutInterval")?.toLong() ?: 5 * 1000.toLong()
        maxRequests = methodCall.argument<Number>("maxRequests")?.toInt()
        maxRequestsPerHost = methodCall.argument<Number>("maxRequestsPerHost")?.toInt()
        maxIdlePoolConnections = methodCall.argument<Number>("maxIdlePoolConnections")?.toInt()

        // Idle pool connections default to 5, negatives become 0, and idle connections are kept
        // for one minute. Application interceptors run in the order they are added (retry, gzip,
        // HttpDns, then the APM biz-info catcher), each wrapping the next. The logging interceptor
        // is a network interceptor, so it sees each network exchange.
        val clientBuilder: OkHttpClient.Builder =
            OkHttpClient.Builder()
                .connectTimeout(commonTimeout.coerceAtLeast(1000), TimeUnit.MILLISECONDS)
                .readTimeout(commonTimeout.coerceAtLeast(1000), TimeUnit.MILLISECONDS)
                .writeTimeout(commonTimeout.coerceAtLeast(1000), TimeUnit.MILLISECONDS)
                .callTimeout(commonTimeout.coerceAtLeast(1000), TimeUnit.MILLISECONDS)
                .connectionPool(ConnectionPool((maxIdlePoolConnections ?: 5).coerceAtLeast(0), 1, TimeUnit.MINUTES))
                .also {
                    // A fresh Dispatcher starts with OkHttp's default limits, and only positive
                    // values override them, so 0 or a negative value keeps the default.
                    val dispatcher = Dispatcher()
                    maxRequests?.let { if (it > 0) dispatcher.maxRequests = it }
                    maxRequestsPerHost?.let { if (it > 0) dispatcher.maxRequestsPerHost = it }
                    it.dispatcher(dispatcher)
                }
                .dns(CachedDnsResolver)
                .hostnameVerifier(DnsHostnameVerifier)
                .cache(cache)
                .addInterceptor(RetryInterceptor(maxRetries.coerceAtLeast(0)))
                .addInterceptor(GzipRequestInterceptorKt())
                .addInterceptor(HttpDnsInterceptor)
                .addNetworkInterceptor(LoggingInterceptor(printLog))
                .addInterceptor(
                    APMNetEventCatcher.NetEventBizInfoCatcherInterceptor(
                        BizInfoParser()
                    )
                )
                .eventListenerFactory(APMNetEventCatcher.NetEventCatcherFactory)

        // installTrustAllSsl sets its own socket factory and hostname verifier, and the verifier
        // replaces the DnsHostnameVerifier set above.
        if (DebugSwitch.isEnabled) {
            installTrustAllSsl(clientBuilder)
        }

        // The client is built from the configured builder, and the builder is then kept in the
        // object.
        client = clientBuilder.build()
        this.clientBuilder = clientBuilder
    }

    fun installTrustAllSsl(clientBuilder: OkHttpClient.Builder) {
        val trustAllCerts = arrayOf<TrustManager>(TrustAllManager())
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, trustAllCerts, SecureRandom())
        val sslSocketFactory = sslContext.socketFactory
        clientBuilder
            .sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
            .hostnameVerifier { _, _ -> true }
    }

    /**
     * Arguments read here are "url", "headers", "method" and "body". An uninitialised client gets
     * error code "-1" and nothing is sent.
     */
    fun request(methodCall: MethodCall, result: MethodChannel.Result) {
        if (client == null) {
            mainHandler.post {
                result.error(
                    "-1",
                    IllegalStateException("plutter network not init.\nmake sure you have invoked setupConfig").toString(),
                    ""
                )
            }
            return
        } else {
            client?.run {
                // A missing method defaults to POST, and null header values are sent as empty
                // strings.
                val url = methodCall.argument<String>("url") ?: ""
                val headers = methodCall.argument<Map<String, String?>>("headers") ?: emptyMap()
                val method = methodCall.argument<String>("method") ?: "POST"
                val arguments = methodCall.argument<Any>("body")
                val headersStringString = headers.entries.associate {
                    it.key to (it.value ?: "")
                }.toMap(HashMap())
                // Only GET, in any letter case, is sent without a body. Other methods always get a
                // JSON media type: a Map {"a":1} is sent as {"a":1}, a List as a JSON array, a
                // String unchanged, and null or any other type as "{}".
                val requestBody = if (method.equals("get", ignoreCase = true)) {
                    null
                } else {
                    try {
                        when (arguments) {
                            is Map<*, *> -> {
                                val jsonBody = JSONObject(arguments)
                                jsonBody.toString().toRequestBody(
                                    "application/json; charset=utf-8".toMediaType()
                                )
                            }

                            is List<*> -> {
                                val jsonBody = JSONArray(arguments)
                                jsonBody.toString().toRequestBody(
                                    "application/json; charset=utf-8".toMediaType()
                                )
                            }

                            is String -> arguments.toRequestBody(
                                "application/json; charset=utf-8".toMediaType()
                            )

                            else -> "{}".toRequestBody(
                                "application/json; charset=utf-8".toMediaType()
                            )
                        }
                    } catch (e: Exception) {
                        // If JSON conversion throws, the error is posted with code "-1" and the
                        // return exits request itself, since run is inline, so no call is
                        // enqueued.
                        mainHandler.post {
                            result.error(
                                "-1",
                                e.toString(),
                                e.cause?.toString() ?: ""
                            )
                        }
                        return
                    }
                }
                val request = Request.Builder()
                    .url(url)
                    .method(method, requestBody)
                    .headers(headersStringString.toHeaders())
                    .build()
                // enqueue runs the call on dispatcher threads, and the callback delivers exactly
                // one reply for it.
                val call = newCall(request)
                call.enqueue(ResponseCallback2(result))
            }
        }
    }

    /**
     * onFailure reports transport errors with code "0", while failures in reading the body or
     * replying use "-1".
     */
    class ResponseCallback2(private val result: MethodChannel.Result) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            mainHandler.post {
                result.error(
                    "0",
                    e.toString(),
                    e.cause?.toString() ?: ""
                )
            }
        }

        /**
         * In both branches the reply map carries protocol, code, message and the body as a string,
         * and the body is null when the response has none.
         */
        override fun onResponse(call: Call, response: Response) {
            if (debugMode) {
                // Replies directly on the calling thread instead of the main looper
                runCatching {
                    result.success(
                        mapOf(
                            "protocol" to response.protocol.toString(),
                            "code" to response.code,
                            "message" to response.message,
                            "body" to response.body?.string()
                        )
                    )
                }.onFailure {
                    result.error(
                        "-1",
                        it.toString(),
                        it.cause?.toString() ?: ""
                    )
                }
            } else {
                // The body is read on the callback thread before posting, because string() reads
                // the whole stream from the network and then closes it, so it can be read only
                // once.
                val body: String?
                try {
                    body = response.body?.string()
                } catch (e: Exception) {
                    mainHandler.post {
                        result.error(
                            "-1",
                            e.toString(),
                            e.cause?.toString() ?: ""
                        )
                    }
                    return
                }
                // The posted block only uses values that were already read, so the main thread
                // does no network I/O.
                mainHandler.post {
                    try {
                        result.success(
                            mapOf(
                                "protocol" to response.protocol.toString(),
                                "code" to response.code,
                                "message" to response.message,
                                "body" to body
                            )
                        )
                    } catch (e: Exception) {
                        mainHandler.post {
                            result.error(
                                "-1",
                                e.toString(),
                                e.cause?.toString() ?: ""
                            )
                        }
                    }
                }
            }
        }

    }

    /**
     * The APM interceptor uses this to pull a business code and message out of response content.
     * JSONObject throws on content that is not a JSON object, and optInt and optString give 0 and
     * "" when "errcode" or "errmsg" is absent.
     */
    private class BizInfoParser : BizInfoConverter {
        override fun convert(content: String): Pair<Int, String> {
            val jsonObject = JSONObject(content)
            val errCode = jsonObject.optInt("errcode")
            val errMsg = jsonObject.optString("errmsg")
            return Pair(errCode, errMsg)
        }
    }
}
