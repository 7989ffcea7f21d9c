package com.prinevo.adk.http;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 实际的域名校验
 */
public class RealHostnameVerifier implements HostnameVerifier {
    private Map<String, List<String>> mServerUrlGroup;
    public String bizHost;

    public RealHostnameVerifier(Map<String, List<String>> mServers) {
        mServerUrlGroup = mServers;
    }

    /**
     * Equal only when both verifiers have set a non-empty bizHost and the two are the same. Before
     * verify succeeds in matching a host, equals returns false even when the object is compared
     * with itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (TextUtils.isEmpty(bizHost)) {
            return false;
        }
        if (obj instanceof RealHostnameVerifier) {
            String bizHostChecked = ((RealHostnameVerifier) obj).bizHost;
            if (TextUtils.isEmpty(bizHostChecked)) {
                return false;
            }
            return bizHost.equals(bizHostChecked);
        }
        return false;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        Set<String> keys = mServerUrlGroup.keySet();
        for (String key : keys) {
            List<String> hosts = mServerUrlGroup.get(key);
            for (String host : hosts) {
                if (host.contains(hostname)) {
                    bizHost = hosts.get(0).replace("https://", "");
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(bizHost, session);
                }
            }
        }
        return false;
    }
}
