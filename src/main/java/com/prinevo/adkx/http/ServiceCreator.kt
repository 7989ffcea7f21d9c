/*
 * Lazily creates one shared OkHttpClient and wraps it in a new Gson-and-RxJava2 Retrofit on every
 * create call, so each service uses whatever client is cached at that moment. The cached
 * okHttpClient field is the shared state: buildOkHttpClient returns it once set, create and
 * getRetrofit fill it, and rebuildService swaps it for a copy with new timeouts and a new
 * PuPuHttpInterceptor. A base host group must be set in HttpConfig before create, because Retrofit
 * takes its base URL from it.
 */
package com.prinevo.adkx.http

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.prinevo.adkx.ext.getPuPuApplication
import com.prinevo.adkx.ext.zeroToDefault
import com.prinevo.adkx.http.dns.HttpDns
import com.prinevo.adkx.http.gson.PuPuGsonExclusionStrategy
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ServiceCreator {
    private var okHttpClient: OkHttpClient? = null
    /**
     * The retry interceptor inside the cached client, kept so rebuildService can take it out of
     * the copied builder before adding its replacement.
     */
    private var puPuHttpInterceptor: PuPuHttpInterceptor? = null
    private val defaultHttpTimer = HttpTimer()
    private var curHttpTimer = defaultHttpTimer
    const val BUILD_TYPE_PRINEVO = 10//正常商城构建
    const val BUILD_TYPE_ASSISTANT = 20//助手构建
    private fun getRetrofit(): Retrofit {
        // Gson maps camelCase fields to snake_case JSON names, e.g. userName to user_name, and
        // drops fields the exclusion strategy rejects.
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setExclusionStrategies(PuPuGsonExclusionStrategy()).create()
        if (okHttpClient == null) {
            okHttpClient = buildOkHttpClient(false)
        }
        return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(HttpConfig.getBaseHostGroup())
                .client(okHttpClient!!)
                .build()
    }

    @Synchronized
    fun buildOkHttpClient(ignoreCerts: Boolean, type: Int = BUILD_TYPE_PRINEVO): OkHttpClient {
        // Once a client exists it is returned as is, so ignoreCerts only counts on the first
        // build; this method never stores its result, the callers do.
        if (okHttpClient != null) {
            return okHttpClient!!
        }
        val interceptor = PuPuHttpInterceptor()
        puPuHttpInterceptor = interceptor
        val builder = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectionPool(ConnectionPool(5, 60, TimeUnit.SECONDS))
                .retryOnConnectionFailure(false)
                .cache(Cache(File(getPuPuApplication().externalCacheDir, "network"), 10 * 1024 * 1024))
                .dns(HttpDns)
            .addInterceptor(GzipRequestInterceptorKt())
            .addInterceptor(interceptor)
        if (ignoreCerts) {
            TrustAllCerts.configureToIgnoreCertificate(builder)
        }
        return builder.build()
    }

    fun <T> create(serviceClass: Class<T>): T {
        return create(serviceClass, false, -1)
    }

    fun <T> create(serviceClass: Class<T>,
                   ignoreCerts: Boolean,
                   type: Int): T {
        if (HttpConfig.getBaseHostGroup().isNullOrEmpty()) {
            throw RuntimeException("创建Service前必须先调用HttpConfig.init()初始化URL相关信息")
        }
        // Only the first call decides ignoreCerts; later calls reuse the cached client whatever
        // they pass.
        if (okHttpClient == null) {
            okHttpClient = buildOkHttpClient(ignoreCerts, type)
        }
        // Services created before a later rebuildService keep the client they were built with.
        return getRetrofit().create(serviceClass)
    }

    fun rebuildService(httpTimer: HttpTimer) {
        if (okHttpClient != null) {
            // newBuilder copies the current settings and interceptor list, so the old retry
            // interceptor must be removed or the copy would hold two.
            val builder = okHttpClient?.newBuilder()
            builder?.interceptors()?.remove(puPuHttpInterceptor as PuPuHttpInterceptor)
            val interceptor = PuPuHttpInterceptor(retryCountMax = httpTimer.retryCountMax, retryInterval = httpTimer.retryInterval)
            puPuHttpInterceptor = interceptor
            builder?.apply {
                // Timer values are milliseconds, and zero values go through zeroToDefault with the
                // default timer's value. The new interceptor is appended after
                // GzipRequestInterceptorKt, keeping the first build's order.
                connectTimeout(httpTimer.timeoutConnect.zeroToDefault(defaultHttpTimer.timeoutConnect).toLong(), TimeUnit.MILLISECONDS)
                        .readTimeout(httpTimer.timeoutRead.zeroToDefault(defaultHttpTimer.timeoutRead).toLong(), TimeUnit.MILLISECONDS)
                        .writeTimeout(httpTimer.timeoutWrite.zeroToDefault(defaultHttpTimer.timeoutWrite).toLong(), TimeUnit.MILLISECONDS)
                        .addInterceptor(interceptor)
            }
            okHttpClient = builder?.build()
        }
        curHttpTimer = httpTimer
    }

    /**
     * 恢复默认连接超时、读取超时、写入超时、重试次数、重试间隔
     */
    fun rebuildDefaultService() {
        // Identity check: a different HttpTimer instance with the same values still triggers a
        // rebuild.
        if (curHttpTimer !== defaultHttpTimer) {
            curHttpTimer = defaultHttpTimer
            rebuildService(defaultHttpTimer)
        }
    }
}
