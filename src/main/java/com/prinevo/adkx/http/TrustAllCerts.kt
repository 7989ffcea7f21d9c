/*
 * Reconfigures an OkHttpClient.Builder so its TLS connections accept any server certificate chain
 * and any hostname, and hands the same builder back for chaining.
 */
package com.prinevo.adkx.http

import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/**
 * Description:ssl证书校验的辅助类
 */
class TrustAllCerts {
    companion object {
        fun configureToIgnoreCertificate(builder: OkHttpClient.Builder): OkHttpClient.Builder {
            try {
                // Both check methods are empty, so no chain is ever rejected, and no accepted
                // issuers are reported.
                val trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
                    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}

                    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}

                    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
                })

                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, trustAllCerts, SecureRandom())
                val sslSocketFactory = sslContext.socketFactory
                // OkHttp gets the same manager alongside the socket factory built from it.
                builder.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
                builder.hostnameVerifier { s, sslSession -> true }
            } catch (e: Exception) {
            }

            // If any step throws, the exception is dropped and the builder comes back with
            // whatever settings were applied before it.
            return builder
        }
    }
}
