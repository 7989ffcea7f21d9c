/*
 * Builds one Retrofit instance and one OkHttpClient for the whole process, both held in static
 * fields, and creates service interfaces from them. The first createService or init call settles
 * the client: later createService calls reuse the cached Retrofit. init rebuilds Retrofit, but it
 * reuses an OkHttpClient that has already been built. Extra interceptors must be registered
 * through getInstance() before the client is first built, because getHttpClient reads those lists
 * only once.
 */
package com.prinevo.adk.http;

import com.google.gson.Gson;
import com.prinevo.adk.PuPuBaseApplication;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Retrofit 接口生成工厂
 * <p>BUILD_TYPE_PRINEVO、BUILD_TYPE_ASSISTANT为服务器端构建类型，已无作用
 */
@Deprecated
public class ServiceCreator {
    /**
     * Built on first use and shared by every createService overload. After that, the isLogTag and
     * buildType passed to createService no longer matter.
     */
    private static Retrofit retrofit;
    private static ServiceCreator mServiceCreator = new ServiceCreator();
    public static final int BUILD_TYPE_PRINEVO = 10;
    public static final int BUILD_TYPE_ASSISTANT = 20;
    /**
     * Built once. Later calls to getHttpClient return it whatever arguments they pass, so the
     * first isLogTag sets the log level and the certificate handling.
     */
    private static OkHttpClient httpClient;
    /**
     * Filled by the add methods and read only while the client is first built. Nothing added after
     * that reaches a request.
     */
    private List<Interceptor> externalNetworkInterceptorList = null;
    private List<Interceptor> externalInterceptorList = null;

    private ServiceCreator() {
    }

    private void createRetrofit(Gson gson, boolean isLogTag, int buildType) throws IllegalAccessException {
        Retrofit.Builder mRetrofitBuilder =
                new Retrofit.Builder()
                        //basaUrl代码
                        .baseUrl(HttpManager.getInstance().getBaseUrl())
                        //使用RxJava
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        //客户端
                        .client(getHttpClient(isLogTag, buildType));
        mRetrofitBuilder
                //使用Gson解析
                .addConverterFactory(gson != null ? GsonConverterFactory.create(gson) : GsonConverterFactory.create());
        retrofit = mRetrofitBuilder.build();
    }

    /**
     * 创建Service
     * <br>使用默认配置，也就是不打印log日志，以BUILD_TYPE_PUPUMALL的方式来构建
     *
     * @param classType Service类Class
     * @param <T>       Service类
     * @return 返回Service类的实例
     */
    public static synchronized <T> T createService(Class<T> classType) throws IllegalAccessException {
        if (retrofit == null) {
            init(false, BUILD_TYPE_PRINEVO);
        }
        return retrofit.create(classType);
    }

    /**
     * 创建Service
     * <br>使用默认配置，也就是不打印log日志，以BUILD_TYPE_PUPUMALL的方式来构建
     *
     * @param classType Service类Class
     * @param gson      自定义Gson解析工具
     * @param <T>       Service类
     * @return 返回Service类的实例
     */
    public static synchronized <T> T createService(Class<T> classType, Gson gson) throws IllegalAccessException {
        if (retrofit == null) {
            init(false, BUILD_TYPE_PRINEVO);
        }
        if (gson == null) {
            return retrofit.create(classType);
        }
        // A custom Gson gets its own Retrofit that shares the cached base URL and call factory,
        // and so the same OkHttpClient. The cached instance keeps its default converter.
        return new Retrofit.Builder()
                .baseUrl(retrofit.baseUrl())
                .callFactory(retrofit.callFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(classType);
    }

    /**
     * 创建Service
     *
     * @param classType Service类Class
     * @param <T>       Service类
     * @return 返回Service类的实例
     */
    public static synchronized <T> T createService(Class<T> classType, boolean isLogTag, int buildType) throws IllegalAccessException {
        if (retrofit == null) {
            init(isLogTag, buildType);
        }
        return retrofit.create(classType);
    }

    public static ServiceCreator getInstance() {
        if (mServiceCreator == null) {
            mServiceCreator = new ServiceCreator();
        }
        return mServiceCreator;
    }

    /**
     * 参数配置
     * <br>defGson为null时使用默认的Gson
     *
     * @param defGson   自定义Gson解析工具
     * @param isLogTag  false不打印，true打印log
     * @param buildType 服务器端构建类型
     */
    public static synchronized void init(Gson defGson, boolean isLogTag, int buildType) throws IllegalAccessException {
        getInstance().createRetrofit(defGson, isLogTag, buildType);
    }

    /**
     * 参数配置
     * <br>Gson设定为默认的Gson
     *
     * @param isLogTag  false不打印，true打印log
     * @param buildType 服务器端构建类型
     */
    public static void init(boolean isLogTag, int buildType) throws IllegalAccessException {
        init(null, isLogTag, buildType);
    }

    public void addInterceptorToHttpClient(List<Interceptor> externals) {
        // The list is created on the first call, even when externals is null. Duplicates are kept,
        // so an interceptor added twice runs twice.
        if (externalInterceptorList == null) {
            externalInterceptorList = new LinkedList<>();
        }
        if (externals != null) {
            externalInterceptorList.addAll(externals);
        }
    }

    public void addInterceptorToHttpClient(Interceptor externalInterceptor) {
        if (externalInterceptor != null) {
            List<Interceptor> externals = new ArrayList<>(1);
            externals.add(externalInterceptor);
            addInterceptorToHttpClient(externals);
        }
    }

    public void addNetworkInterceptorToHttpClient(Interceptor externalInterceptor) {
        if (externalInterceptor != null) {
            List<Interceptor> externals = new ArrayList<>(1);
            externals.add(externalInterceptor);
            addNetworknterceptorToHttpClient(externals);
        }
    }

    public void addNetworknterceptorToHttpClient(List<Interceptor> externals) {
        if (externalNetworkInterceptorList == null) {
            externalNetworkInterceptorList = new LinkedList<>();
        }
        if (externals != null) {
            externalNetworkInterceptorList.addAll(externals);
        }
    }

    /**
     * 创建OkHttpClient
     * <br>isLogTag为true时打印log，可调试构建下并信任所有证书
     *
     * @return 配置好的OkHttpClient
     */
    public synchronized OkHttpClient getHttpClient(boolean isLogTag, int buildType) throws IllegalAccessException {
        if (httpClient == null) {
            // Responses are cached under the app's external cache directory, in "network", with a
            // limit of 10 MiB.
            File cacheDirectory = new File(PuPuBaseApplication.getApplication().getExternalCacheDir(), "network");
            // 设置缓存空间
            Cache mCache = new Cache(cacheDirectory, 10 * 1024 * 1024);
            //打印log
            HttpLoggingInterceptor mLoggingInterceptor = new HttpLoggingInterceptor();
            mLoggingInterceptor.setLevel(isLogTag ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            // Application interceptors run in the order they are added: gzip, then
            // PuPuHttpInterceptor, then logging, then any external ones. Logging and the external
            // interceptors therefore see every retry attempt, with its rewritten URL and headers.
            // The pool keeps up to 5 idle connections for 1 minute each.
            OkHttpClient.Builder mRequestBuilder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS).

                            readTimeout(10, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 1, TimeUnit.MINUTES))
                    .retryOnConnectionFailure(false) // 这个在拦截器里手动实现
                    .cache(mCache)
                    .addInterceptor(new GzipRequestInterceptor())
                    .addInterceptor(new PuPuHttpInterceptor())
                    .addInterceptor(mLoggingInterceptor)
                    .dns(new com.prinevo.adk.http.HttpDns(isLogTag))
                    ;

            // Network interceptors run for each network request, after the connection is made, so
            // a response served from the cache does not reach them.
            if (externalNetworkInterceptorList != null) {
                for (int i = 0; i < externalNetworkInterceptorList.size(); i++) {
                    mRequestBuilder.addNetworkInterceptor(externalNetworkInterceptorList.get(i));
                }
            }

            if (externalInterceptorList != null) {
                for (int i = 0; i < externalInterceptorList.size(); i++) {
                    mRequestBuilder.addInterceptor(externalInterceptorList.get(i));
                }
            }

            // All certificates are trusted only when logging is on and the app is built
            // debuggable. Any other build keeps OkHttp's default TLS checks.
            if (isLogTag && (PuPuBaseApplication.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // 调试模式下信任所有证书
                mRequestBuilder.sslSocketFactory(TrustAllCerts.createSSLSocketFactory())
                        .hostnameVerifier(new TrustAllCerts.TrustAllHostnameVerifier());
            }

            httpClient = mRequestBuilder.build();
        }

        return httpClient;
    }
}
