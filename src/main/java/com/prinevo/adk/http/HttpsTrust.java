/*
 * Builds an SSLContext and an X509TrustManager from raw certificate resources when constructed.
 * Each resource id is parsed as an X.509 certificate and stored in an empty in-memory KeyStore,
 * using its array index as the alias. That store then initialises both a key manager factory and a
 * trust manager factory, which together set up the SSLContext. The getters expose the results and
 * the setters replace them. Security API failures surface as IllegalStateException.
 */
package com.prinevo.adk.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * @Describe: 从证书资源构建 SSLContext 与 X509TrustManager
 */

public final class HttpsTrust {
    /**
     * Used only to open the raw certificate resources during init.
     */
    Context context;
    private int[] mCertificates;
    /**
     * Serves both to load the empty KeyStore and to initialise the key manager factory.
     */
    private String mClientPassword;
    private SSLContext mSsContext;
    private X509TrustManager mX509TrustManager;

    /**
     * @param context
     * @param certificate 通信证书ID
     * @Describe: 使用默认密码
     * mClientPassword = "fakepsw";
     */
    public HttpsTrust(Context context, int[] certificate) {
        this(context, certificate, "fakepsw");
    }

    /**
     * @param context
     * @param certificate    通信证书ID
     * @param clientPassword 密钥
     */
    public HttpsTrust(Context context, int[] certificate, String clientPassword) {
        this.context = context;
        this.mCertificates = certificate;
        this.mClientPassword = clientPassword;
        // init runs during construction, so the getters return built values unless it throws.
        init();
    }

    /**
     * @Describe: 创建空的 KeyStore
     */
    private KeyStore newEmptyKeyStore(char[] password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = null;
            // Loading from a null stream creates an empty store. An IOException is not expected
            // here, so it is rethrown as an AssertionError.
            keyStore.load(in, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    //打开证书资源文件流
    private InputStream trustedCertificatesInputStream(int certificateID) {
        return context.getResources().openRawResource(certificateID);
    }

    public SSLContext getSsContext() {
        return mSsContext;
    }

    public X509TrustManager getX509TrustManager() {
        return mX509TrustManager;
    }

    /**
     * @Describe: 初始化证书
     */
    public void init() {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            char[] clientPassword = mClientPassword.toCharArray();
            KeyStore keyStore = newEmptyKeyStore(clientPassword);

            // Aliases are "0", "1", and so on, matching the array order; an empty array leaves the
            // store without entries.
            for (int i = 0; i < mCertificates.length; i++) {
                InputStream certificateInputStream = trustedCertificatesInputStream(mCertificates[i]);
                Certificate certificate = certificateFactory.generateCertificate(certificateInputStream);
                keyStore.setCertificateEntry(String.valueOf(i), certificate);
                // The stream is closed after the certificate is parsed; a close failure is only
                // logged.
                if (certificateInputStream != null) {
                    try {
                        certificateInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The store passed here holds only the certificate entries added above.
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, clientPassword);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            mSsContext = SSLContext.getInstance("SSL");
            mSsContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);
            // Takes the first trust manager and casts it to X509TrustManager, so callers get it
            // alongside the SSLContext.
            mX509TrustManager = (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to initialise SSL context", e);
        }
    }

    /**
     * Overrides the context built by init; the trust manager is not changed to match.
     */
    public void setSsContext(SSLContext ssContext) {
        mSsContext = ssContext;
    }

    public void setX509TrustManager(X509TrustManager x509TrustManager) {
        mX509TrustManager = x509TrustManager;
    }
}
