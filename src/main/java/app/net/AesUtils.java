package app.net;

import app.util.CipherUtil;
import app.util.DigestUtil;

import java.nio.charset.StandardCharsets;

/**
 * 该类使用 AES加密解密工具类
 */

public class AesUtils {

    public static String encrypt(String data, String secret) {
        return CipherUtil.encryptStringToBase64(
                data, DigestUtil.md5(secret),
                "AES", "AES/ECB/PKCS5Padding");
    }

    /**
     * Takes the raw cipher bytes (the Base64 that encrypt gives, decoded); null when they don't decrypt.
     */
    public static String decrypt(byte[] data, String secret) {
        byte[] decrypted = CipherUtil
                .decrypt(data, DigestUtil.md5(secret),
                        "AES", "AES/ECB/PKCS5Padding");
        return decrypted == null ? null : new String(decrypted, StandardCharsets.UTF_8);
    }

}
