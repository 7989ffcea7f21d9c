/*
 * Builds one shared OkHttpClient lazily, using double-checked locking on a volatile field so
 * concurrent first callers create only one instance. The debug flag seen by the first build fixes
 * the logging level and the debug trust setup for the life of the process; flags passed on later
 * calls have no effect.
 */
package app.net;

import com.prinevo.infra.apm.APM;

import app.bootstrap.Bootstrap;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 该类使用 Http客户端提供类
 *
 */

public class HttpClientProvider {

    static volatile OkHttpClient client;

    public static OkHttpClient getClient() {
        return createClient(APM.mainConfig.isDebug());
    }

    protected static OkHttpClient createClient(boolean debug) {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {

                    // Responses are cached in an "http-dr" folder under the external cache
                    // directory, capped at 10 × 1024 × 1024 = 10,485,760 bytes.
                    File cacheDir = new File(Bootstrap.application.getExternalCacheDir(), "http-dr");
                    // 1. 配置缓存目录
                    Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);
                    // 2. 配置日志拦截器
                    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                    // 3. 设置日志级别
                    if (debug) {
                        // BODY logs the headers and bodies of every request and response; NONE
                        // below logs nothing.
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                    } else {
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    }

                    // Read and write time out after 10 seconds, the pool keeps up to 5 idle
                    // connections for 1 minute each, and failed connections are not retried.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .connectionPool(new ConnectionPool(5, 1, TimeUnit.MINUTES))
                            .retryOnConnectionFailure(false)
                            .cache(cache)
                            .addInterceptor(loggingInterceptor);

                    if (debug) {
                        // Debug builds pass the builder to trustAll before it is built, so that
                        // setting applies to the shared client.
                        UnsafeSsl.Companion.trustAll(builder);
                    }
                    client = builder.build();
                }
            }
        }
        return client;
    }
}
