/*
 * Keeps one shared OkHttpClient built from the current HttpTimer, the ADKXConfig debug flag and
 * any registered extra interceptors, and wraps it in a new Gson-and-RxJava2 Retrofit on every
 * create call. Each change to the interceptor sets or the timer rebuilds the client at once
 * through rebuildService, so services created afterwards pick up the change while earlier ones
 * keep the client they were given. The connection pool and disk cache are created once and shared
 * by every rebuilt client.
 */
package com.prinevo.adkx.http

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.prinevo.adkx.ADKXConfig
import com.prinevo.adkx.ext.getPuPuApplication
import com.prinevo.adkx.ext.zeroToDefault
import com.prinevo.adkx.http.dns.HttpDns
import com.prinevo.adkx.http.gson.PuPuGsonExclusionStrategy
import com.prinevo.adkx.http.interceptor.TimeoutInterceptor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ServiceFactory {
    private var okHttpClient: OkHttpClient? = null
    private val defaultHttpTimer = HttpTimer()
    private var curHttpTimer: HttpTimer = defaultHttpTimer
    /**
     * A set, so registering an equal interceptor twice adds it once; mutableSetOf keeps insertion
     * order, which becomes the order these run after the built-in interceptors.
     */
    private val interceptorSet: MutableSet<Interceptor> = mutableSetOf()
    private val networkInterceptorSet: MutableSet<Interceptor> = mutableSetOf()

    private var debuggable: Boolean = false

    /**
     * Lazy and shared, so every rebuilt client reuses the same pool and the same cache directory
     * instead of opening a new Cache on it.
     */
    private val httpConnectionPool by lazy { ConnectionPool(5, 60, TimeUnit.SECONDS) }
    private val httpCache by lazy { Cache(File(getPuPuApplication().externalCacheDir, "network"), 10 * 1024 * 1024) }

    private fun createOkHttpClient(): OkHttpClient {
        // Re-read on every build, so a change to ADKXConfig.debugable only takes effect at the
        // next rebuild.
        readGlobalConfig()
        // Zero values fall back to the default timer's values through zeroToDefault.
        val timeoutConnect = curHttpTimer.timeoutConnect.zeroToDefault(defaultHttpTimer.timeoutConnect)
        val timeoutRead = curHttpTimer.timeoutRead.zeroToDefault(defaultHttpTimer.timeoutRead)
        val timeoutWrite = curHttpTimer.timeoutWrite.zeroToDefault(defaultHttpTimer.timeoutWrite)
        val puPuHttpInterceptor = PuPuHttpInterceptor(curHttpTimer.retryCountMax, curHttpTimer.retryInterval)
        val builder = OkHttpClient.Builder()
                .connectionPool(httpConnectionPool)
                .retryOnConnectionFailure(false)
                .cache(httpCache)
                .dns(HttpDns)
                .addInterceptor(GzipRequestInterceptorKt())
                .addInterceptor(puPuHttpInterceptor)
                .addInterceptor(TimeoutInterceptor())
                .eventListenerFactory(HttpEventListener.EVENT_LISTENER_FACTORY)
        // A timeout not above HttpTimer.MIN_TIMEOUT is left unset, keeping OkHttp's own default
        // for it.
        if (timeoutConnect > HttpTimer.MIN_TIMEOUT) {
            builder.connectTimeout(timeoutConnect.toLong(), TimeUnit.MILLISECONDS)
        }
        if (timeoutRead > HttpTimer.MIN_TIMEOUT) {
            builder.readTimeout(timeoutRead.toLong(), TimeUnit.MILLISECONDS)
        }
        if (timeoutWrite > HttpTimer.MIN_TIMEOUT) {
            builder.writeTimeout(timeoutWrite.toLong(), TimeUnit.MILLISECONDS)
        }
        // Extra interceptors run after gzip, PuPuHttpInterceptor and TimeoutInterceptor; network
        // interceptors see only requests that go out on the wire, after the cache.
        interceptorSet.forEach { interceptor ->
            builder.addInterceptor(interceptor)
        }
        networkInterceptorSet.forEach { interceptor ->
            builder.addNetworkInterceptor(interceptor)
        }
        // Certificate and hostname checks are replaced only when debuggable is set.
        if (debuggable) {
            TrustAllCerts.configureToIgnoreCertificate(builder)
        }
        return builder.build()
    }

    private fun getRetrofit(): Retrofit {
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setExclusionStrategies(PuPuGsonExclusionStrategy())
                .create()
        // The local copy keeps the null check and the assignment on one value; the build itself
        // goes through the synchronized getOkHttpClient.
        var okHttpClient = okHttpClient
        if (null == okHttpClient) {
            okHttpClient = getOkHttpClient()
            this.okHttpClient = okHttpClient
        }
        return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(HttpConfig.getBaseHostGroup())
                .client(okHttpClient)
                .build()
    }

    private fun readGlobalConfig() {
        debuggable = ADKXConfig.debugable
    }

    fun addInterceptors(vararg interceptors: Interceptor) {
        interceptorSet.addAll(interceptors)
        rebuildService()
    }

    fun addNetworkInterceptors(vararg interceptors: Interceptor) {
        networkInterceptorSet.addAll(interceptors)
        rebuildService()
    }

    fun <T> create(serviceClass: Class<T>): T {
        if (HttpConfig.getBaseHostGroup().isEmpty()) {
            throw RuntimeException("创建Service前必须先调用HttpConfig.init()初始化URL相关信息")
        }
        return getRetrofit().create(serviceClass)
    }

    @Synchronized
    fun getOkHttpClient(): OkHttpClient {
        // Builds and caches on first use; later calls return the cached client until a rebuild
        // replaces it.
        return okHttpClient ?: createOkHttpClient().apply {
            okHttpClient = this
        }
    }

    fun removeInterceptor(interceptor: Interceptor): Boolean {
        // Returns whether the interceptor was registered; the client is rebuilt either way.
        val result = interceptorSet.remove(interceptor)
        rebuildService()
        return result
    }

    fun removeNetworkInterceptor(interceptor: Interceptor): Boolean {
        val result = networkInterceptorSet.remove(interceptor)
        rebuildService()
        return result
    }

    fun getCurHttpTimer(): HttpTimer {
        return curHttpTimer
    }

    fun setCurHttpTimer(value: HttpTimer) {
        // Equality check: passing a timer equal to the current one changes nothing and skips the
        // rebuild.
        if (this.curHttpTimer != value) {
            this.curHttpTimer = value
            rebuildService()
        }
    }

    private fun rebuildService() {
        // Replaces the cached client outright; Retrofit services made earlier keep the client they
        // were built with.
        okHttpClient = createOkHttpClient()
    }

    fun resetDefaultHttpTimer() {
        // Identity check first, then setCurHttpTimer compares by equality, so a current timer
        // equal in value to the default stays in place with no rebuild.
        if (curHttpTimer !== defaultHttpTimer) {
            setCurHttpTimer(defaultHttpTimer)
        }
    }
}
