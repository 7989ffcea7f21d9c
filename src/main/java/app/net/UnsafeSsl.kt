/*
 * Installs an SSL socket factory on an OkHttp builder, built from the platform's default trust
 * managers.
 */
package app.net

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

class UnsafeSsl {
    companion object {
        fun trustAll(builder: OkHttpClient.Builder): OkHttpClient.Builder {
            try {
                val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore makes the factory load the system default trust store.
                factory.init(null as KeyStore?)
                val trustManagers: Array<TrustManager> = factory.trustManagers
                // first throws if no X509 manager is present; the catch below then returns the
                // builder without a factory set.
                val x509TrustManager = trustManagers.first { it is X509TrustManager } as X509TrustManager
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, trustManagers, SecureRandom())
                builder.sslSocketFactory(sslContext.socketFactory, x509TrustManager)
            } catch (ignored: Exception) {
            }
            return builder
        }
    }
}
