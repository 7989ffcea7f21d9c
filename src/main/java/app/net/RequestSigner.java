/*
 * Builds the headers for a signed POST request: the app id, version "1.0", a timestamp, the
 * signature and a fixed "true" flag, plus a security-type flag when secType is set. The signature
 * is an MD5 hex digest over the same values and the body digest, sorted by key and followed by the
 * app secret.
 */
package app.net;

import androidx.annotation.NonNull;

import com.prinevo.infra.apm.APM;

import app.util.HexDigestUtil;
import app.util.ReportHeaderKeys;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 该类使用  签名工具类
 *
 */

public class RequestSigner extends ReportHeaderKeys {

    public static Map<String, String> buildSignedHeaders(@NonNull String postBody, boolean secType) {
        Map<String, String> headers = new HashMap<>();
        headers.put(header4, APM.mainConfig.getAppId());
        headers.put(header1, "1.0");
        // The same timestamp goes into the header and the signature, and each call takes a new
        // one, so two calls give different signatures.
        long timeStamp = System.currentTimeMillis();
        headers.put(header2, String.valueOf(timeStamp));
        String sign = computeSignature(timeStamp,
                postBody, secType);
        headers.put(header3, sign);
        headers.put(header5, "true");
        if (secType) {
            headers.put(headerSecType, "true");
        }
        return headers;
    }

    private static String computeSignature(long timeStamp, String postBody, boolean secType) {
        // TreeMap orders entries by key, so the signed string does not depend on insertion order.
        Map<String, Object> paramMap = new TreeMap<>();
        paramMap.put(header1, "1.0");
        paramMap.put(header2, timeStamp);
        paramMap.put(header4, APM.mainConfig.getAppId());
        // The body enters the signature only as its lowercase MD5 hex; an empty body is still
        // hashed.
        paramMap.put(header6, HexDigestUtil.md5Hex(postBody).toLowerCase());
        if (secType) {
            paramMap.put(headerSecType, "true");
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }
        // The trailing "&" is kept before the secret; for keys a=1 and b=2 the hashed text is
        // "a=1&b=2&" followed by the secret.
        String signMsg = sb.toString() + APM.mainConfig.getAppSecret();
        return HexDigestUtil.md5Hex(signMsg).toLowerCase();
    }

}
