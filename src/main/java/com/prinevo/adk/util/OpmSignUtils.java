/*
 * Builds the HTTP headers that sign a request body. getSignature serializes the body to JSON and
 * reads the clock once. createSignature MD5-hashes that JSON and joins it with the version,
 * timestamp and app id as sorted key=value pairs, followed by the secret key. The MD5 of that
 * string goes into the signature header, next to the same version, timestamp and app id.
 */
package com.prinevo.adk.util;

import androidx.annotation.NonNull;

import com.prinevo.adk.http.ApmConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@Deprecated
public class OpmSignUtils {


    private static final String SIGNATURE_VERSION = "1.0";

    /**
     * OPM 版 API 请求的签名算法
     *
     * @param timestamp 签名生成的时间戳，精确到毫秒。
     * @param body Http 请求 post 参数
     * @return 请求签名
     */
    private static String createSignature(long timestamp, String body) {
        String contentMD5 = StringUtil.getMD5(body);

        // TreeMap orders keys by String order, so insertion order does not matter; uppercase sorts
        // before lowercase, so the "X-Pupu-..." keys come first and "contentMD5" comes last.
        Map<String, Object> indexMap = new TreeMap<>();
        indexMap.put("X-Pupu-Signature-Version", SIGNATURE_VERSION);
        indexMap.put("X-Pupu-Signature-Timestamp", timestamp);
        indexMap.put("X-Pupu-Appid", ApmConfig.sAppId);
        indexMap.put("contentMD5", contentMD5);

        StringBuilder sb = new StringBuilder();
        //对字符按照名称递增规则排序后加参数名以=链接参数值,&链接下一个参数
        for (Map.Entry<String, Object> entry : indexMap.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Every pair, the last one included, ends with "&", so the secret key follows a trailing
        // "&".
        String content = sb.toString() + ApmConfig.sSecretKey;


        //执行md5操作,生成签名
        return StringUtil.getMD5(content);
    }

    /**
     * 获取加密签名HttpHeader
     * @param body requestBody
     * @return Map HttpHeader
     */
    public static Map<String, String> getSignature(@NonNull Object body) {
        Map<String,String> map = new HashMap<>();
        // One timestamp feeds both the header and the signed string; reading the clock twice could
        // make them differ.
        long timestamp = System.currentTimeMillis();

        map.put("X-Pupu-Signature-Version", SIGNATURE_VERSION);
        map.put("X-Pupu-Signature-Timestamp", String.valueOf(timestamp));
        map.put("Content-Encoding", "gzip");
        map.put("X-Pupu-Appid", ApmConfig.sAppId);
        map.put("X-Pupu-Signature-Value", createSignature(timestamp, JsonUtil.toJson(body)));

        return map;
    }
}
