/*
 * OkHttp interceptor that serves cached responses when the device is offline and rewrites the
 * response's caching headers. Before the request goes out it checks connectivity and, when there
 * is none, forces cache use. After the response comes back it checks connectivity again and picks
 * the header branch from that second result.
 */
package com.prinevo.adk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinevo.adkx.app.PuPuApplication;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

    /**
     * Counts as online only when an active network exists and reports connected; a missing
     * ConnectivityManager or no active network both give false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) PuPuApplication.pupuApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return networkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // FORCE_CACHE makes OkHttp answer from its cache only; when nothing is cached, OkHttp
        // returns an error response rather than going to the network.
        if (!isNetworkConnected()) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }
        Response response = chain.proceed(request);
        // Connectivity is read again here, so a request sent with FORCE_CACHE can still take the
        // online branch if the network came back meanwhile.
        if (isNetworkConnected()) {
            // Copies the request's own Cache-Control onto the response; if the request set none,
            // this string is empty.
            String cacheControl = request.cacheControl().toString();
            return response.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build();
        } else {
            // 60 * 60 = 3600 seconds, so the offline copy is treated as usable for one hour.
            int maxAge = 60 * 60; // 无网络时 缓存超时时间1个小时
            return response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-age=" + maxAge)
                    .removeHeader("Pragma")
                    .build();
        }
    }
}
