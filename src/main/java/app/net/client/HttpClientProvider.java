/*
 * Holds one OkHttpClient for the whole process, built once at class load with 10-second connect,
 * read and write timeouts and a ClientInterceptor on every request.
 */
package app.net.client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpClientProvider {
    public static final HttpClientProvider INSTANCE = new HttpClientProvider();

    /**
     * Static and shared, so every caller reuses one OkHttp connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10000L, TimeUnit.MILLISECONDS)
            .readTimeout(10000L, TimeUnit.MILLISECONDS)
            .writeTimeout(10000L, TimeUnit.MILLISECONDS)
            .addInterceptor(new ClientInterceptor())
            .build();

    private HttpClientProvider() {
    }

    public final OkHttpClient getClient() {
        return client;
    }
}
