/*
 * Builds an SSLContext and an X509TrustManager from certificates stored as raw Android resources.
 * The constructor runs init immediately. init loads every resource ID into one fresh key store and
 * uses that store for both the key manager and the trust manager factories. The getters expose the
 * results to whatever configures the HTTP client. The setters replace those results, and a later
 * init call overwrites them again. Certificate or algorithm failures surface as
 * IllegalStateException, and a key store load IOException surfaces as AssertionError.
 */
package com.prinevo.adkx.http

import com.prinevo.adkx.ext.getPuPuApplication
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * 配置https双向认证证书
 */
class HttpsTrust @JvmOverloads constructor(
    private val certificates: IntArray,
    private val clientPassword: String = "fakepsw"
) {

    // https配置
    private var mSsContext: SSLContext? = null
    private var mX509TrustManager: X509TrustManager? = null

    fun getSsContext(): SSLContext? = mSsContext

    fun setSsContext(ssContext: SSLContext) {
        mSsContext = ssContext
    }

    fun getX509TrustManager(): X509TrustManager? = mX509TrustManager

    fun setX509TrustManager(x509TrustManager: X509TrustManager) {
        mX509TrustManager = x509TrustManager
    }

    private fun newEmptyKeyStore(cs: CharArray): KeyStore {
        return try {
            val keyStore = KeyStore
                .getInstance(KeyStore.getDefaultType())
            val inputStream: InputStream? = null // By convention, 'null' creates an empty key store.
            // Loading from a null stream initializes an empty store protected by the given
            // password, and an IOException from it is turned into an AssertionError.
            keyStore.load(inputStream, cs)
            keyStore
        } catch (e: IOException) {
            throw AssertionError(e)
        }
    }

    private fun trustedCertificatesInputStream(rawResId: Int): InputStream {
        return getPuPuApplication().resources.openRawResource(rawResId)
    }

    init {
        init()
    }

    fun init() {
        try {
            val factory = CertificateFactory.getInstance("X.509")

            //Create a new key store
            val cs = clientPassword.toCharArray()
            val keyStore = newEmptyKeyStore(cs)
            // Load the certificate you want to get from the client

            val len = certificates.size
            for (i in 0 until len) {
                val `in` = trustedCertificatesInputStream(certificates[i])
                // Each certificate is stored under its array index as the alias, so "0", "1", and
                // so on; the stream is closed after parsing.
                keyStore.setCertificateEntry(i.toString(), factory.generateCertificate(`in`))
                try {
                    `in`.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            //Create a new KeyManager with security keyStore
            val keyManagerFactory = KeyManagerFactory
                .getInstance(KeyManagerFactory.getDefaultAlgorithm())
            // The same password that created the key store must unlock it here.
            keyManagerFactory.init(keyStore, cs)

            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)
            val trustManagerArray = trustManagerFactory.trustManagers

            //Create a new SSLContext using the keyStore
            mSsContext = SSLContext.getInstance("SSL")
            mSsContext?.init(keyManagerFactory.keyManagers, trustManagerArray, null)

            // Only the first trust manager is kept; if it is not an X509TrustManager, the cast
            // throws ClassCastException, which the GeneralSecurityException handler does not
            // catch.
            mX509TrustManager = trustManagerArray[0] as X509TrustManager
        } catch (e: GeneralSecurityException) {
            throw IllegalStateException("Failed to initialise SSL context", e)
        }
    }

}
