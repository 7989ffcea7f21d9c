/*
 * Computes message digests of a string's UTF-8 bytes, with an MD5 shortcut.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    public static byte[] digest2(String input, String digestAlgorithm) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] buf = input.getBytes("utf-8");
        MessageDigest md1 = MessageDigest.getInstance(digestAlgorithm);
        return md1.digest(buf);
    }

    /**
     * Returns the raw 16-byte MD5 digest, or null when the input is null or hashing fails.
     */
    public static byte[] md5(String s) {
        try {
            return digest2(s, "MD5");
        } catch (Exception e) {
        }
        return null;
    }
}
