// Stand-in for the native library ppcurl (libcurl for Android, loaded by CurlUtils), which does not
// load on the JVM: a Robolectric shadow of CurlUtils' native methods, registered for every run in
// src/test/resources/robolectric.properties. It makes the real request with OkHttp, trusting the CA
// bundle it is given, and answers with curl-style verbose text: resolve, connection, request and
// response headers, timing and body.
package com.prinevo.libcurl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.OkHttp;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CurlUtils.class)
public class ShadowCurlUtils {
    private static final String CRLF = "\r\n";
    private static final OkHttpClient BASE = new OkHttpClient.Builder().followRedirects(false).build();

    @Implementation
    protected static byte[] getCurl(String caCertPath, String url, String[] headers, boolean showResolve) {
        StringBuilder out = new StringBuilder();
        long start = System.nanoTime();
        long[] marks = new long[4]; // name lookup, connect, TLS, first byte
        Protocol[] protocol = {Protocol.HTTP_1_1};
        EventListener listener = new EventListener() {
            @Override
            public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
                marks[0] = System.nanoTime() - start;
                if (showResolve) {
                    for (InetAddress a : addresses) line(out, "* Resolved " + domainName + " to " + a.getHostAddress());
                }
            }

            @Override
            public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
                line(out, "*   Trying " + address.getAddress().getHostAddress() + ":" + address.getPort() + "...");
            }

            @Override
            public void secureConnectEnd(Call call, Handshake handshake) {
                marks[2] = System.nanoTime() - start;
                line(out, "* SSL connection using " + handshake.tlsVersion().javaName() + " / " + handshake.cipherSuite());
            }

            // OkHttp reports connectEnd only after the TLS handshake, so time_connect here
            // includes TLS, and the SSL line comes before "Connected to". In curl the order is the
            // other way round, and time_connect stops at the TCP connect.
            @Override
            public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol p) {
                marks[1] = System.nanoTime() - start;
                line(out, "* Connected to " + call.request().url().host() + " (" + address.getAddress().getHostAddress()
                        + ") port " + address.getPort());
            }

            @Override
            public void connectionAcquired(Call call, Connection connection) {
                protocol[0] = connection.protocol();
            }

            // These are the headers OkHttp actually sent, including the ones it adds itself (its
            // User-Agent and Accept-Encoding: gzip), so they differ from what libcurl would send.
            @Override
            public void requestHeadersEnd(Call call, Request request) {
                String query = request.url().encodedQuery();
                line(out, "> " + request.method() + " " + request.url().encodedPath() + (query == null ? "" : "?" + query)
                        + " " + httpVersion(protocol[0]));
                headerLines(out, "> ", request.headers());
                out.append(CRLF);
            }

            @Override
            public void responseHeadersStart(Call call) {
                marks[3] = System.nanoTime() - start;
            }
        };
        try {
            OkHttpClient.Builder builder = BASE.newBuilder()
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                    .eventListener(listener);
            trustCaBundle(builder, caCertPath);
            Headers.Builder requestHeaders = new Headers.Builder();
            for (String header : headers) requestHeaders.add(header);
            Request request = new Request.Builder().url(url).headers(requestHeaders.build()).build();
            try (Response response = builder.build().newCall(request).execute()) {
                line(out, "< " + httpVersion(response.protocol()) + " " + response.code() + " " + response.message());
                headerLines(out, "< ", response.headers());
                String body = response.body().string();
                out.append(CRLF);
                line(out, "** Timing Details **");
                timing(out, "time_namelookup", marks[0]);
                timing(out, "time_connect", marks[1]);
                timing(out, "time_appconnect", marks[2]);
                timing(out, "time_starttransfer", marks[3]);
                timing(out, "time_total", System.nanoTime() - start);
                out.append(CRLF);
                line(out, "** Response Body **");
                out.append(body);
            }
        } catch (IOException | RuntimeException | java.security.GeneralSecurityException e) {
            line(out, "* " + e);
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns OkHttp and its version in place of a libcurl version string.
     */
    @Implementation
    protected static String getCurlVersion() {
        return "OkHttp/" + OkHttp.VERSION;
    }

    /** Like curl --cacert: the certificates of the bundle are the ones trusted, when it has any. */
    private static void trustCaBundle(OkHttpClient.Builder builder, String caCertPath)
            throws IOException, java.security.GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        try (InputStream in = new FileInputStream(caCertPath)) {
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                keyStore.setCertificateEntry("ca" + keyStore.size(), c);
            }
        } catch (IOException e) {
            return;
        }
        if (keyStore.size() == 0) return;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[]{trustManager}, null);
        builder.sslSocketFactory(ssl.getSocketFactory(), trustManager);
    }

    private static String httpVersion(Protocol protocol) {
        return protocol == Protocol.HTTP_2 ? "HTTP/2" : protocol.toString().toUpperCase(Locale.US);
    }

    private static void headerLines(StringBuilder out, String prefix, Headers headers) {
        for (int i = 0; i < headers.size(); i++) line(out, prefix + headers.name(i) + ": " + headers.value(i));
    }

    private static void timing(StringBuilder out, String name, long nanos) {
        line(out, String.format(Locale.US, "%s: %.6fs", name, nanos / 1e9));
    }

    private static void line(StringBuilder out, String text) {
        out.append(text).append(CRLF);
    }
}
