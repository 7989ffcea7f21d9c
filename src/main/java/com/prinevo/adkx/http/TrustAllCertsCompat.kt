/*
 * Provides an X509TrustManager whose checks accept every chain, a HostnameVerifier that accepts
 * every host, and a companion factory that builds an SSLSocketFactory from a TLS context using
 * that manager. Callers pair the factory with the verifier themselves.
 */
package com.prinevo.adkx.http

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

class TrustAllCertsCompat : X509TrustManager {

    @SuppressLint("TrustAllX509TrustManager")
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
    }

    @SuppressLint("TrustAllX509TrustManager")
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
    }

    /**
     * An empty issuer list, so no certificate authority is named when a server asks for a client
     * certificate.
     */
    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }

    class TrustAllHostnameVerifier : HostnameVerifier {
        @SuppressLint("BadHostnameVerifier")
        override fun verify(hostname: String, session: SSLSession): Boolean {
            return true
        }
    }

    companion object {
        fun createSSLSocketFactory(): SSLSocketFactory? {
            var ssfFactory: SSLSocketFactory? = null
            try {
                val sc = SSLContext.getInstance("TLS")
                sc.init(null, arrayOf<TrustManager>(TrustAllCertsCompat()), SecureRandom())
                ssfFactory = sc.socketFactory
            } catch (ignored: Exception) {
            }

            // Null when the TLS context cannot be created or initialised, so callers must handle a
            // missing factory.
            return ssfFactory
        }
    }
}
