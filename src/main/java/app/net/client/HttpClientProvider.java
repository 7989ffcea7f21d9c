package app.net.client;

import java.util.concurrent.TimeUnit;

import y8.z_2;

public final class HttpClientProvider {
    public static final HttpClientProvider INSTANCE = new HttpClientProvider();

    /**
     * One client built at class load and shared by every caller. Its three durations are all 10000
     * ms, that is 10 s.
     */
    private static final z_2 client = new z_2.a_2()
            .f(10000L, TimeUnit.MILLISECONDS)
            .W(10000L, TimeUnit.MILLISECONDS)
            .u0(10000L, TimeUnit.MILLISECONDS)
            .a(new ClientInterceptor())
            .c();

    private HttpClientProvider() {
    }

    public final z_2 getClient() {
        return client;
    }
}
