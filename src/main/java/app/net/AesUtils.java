package app.net;

import app.util.CipherUtil;
import app.util.DigestUtil;

/**
 * 该类使用 AES加密解密工具类
 */

public class AesUtils {

    public static String encrypt(String data, String secret) {
        return CipherUtil.encryptStringToBase64(
                data, DigestUtil.md5(secret),
                "AES", "AES/ECB/PKCS5Padding");
    }

    public static String decrypt(byte[] data, String secret) {
        return CipherUtil
                .encryptToBase64(data, DigestUtil.md5(secret),
                        "AES", "AES/ECB/PKCS5Padding");
    }

}
