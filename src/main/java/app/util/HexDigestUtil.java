/*
 * Hashes a string's UTF-8 bytes and renders the digest as lowercase hex, with an MD5 shortcut that
 * maps any failure to null, plus a null-or-empty check.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexDigestUtil {
    public static String digestHex(String input, String digestAlgorithm) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] buf = input.getBytes("utf-8");
        MessageDigest md1 = MessageDigest.getInstance(digestAlgorithm);
        byte[] digest = md1.digest(buf);
        // Signum 1 keeps the value positive, but toString drops leading zeros. An MD5 digest
        // starting with byte 0x0a yields 31 characters, and the loop below pads it back to 32.
        String hashText = new BigInteger(1, digest).toString(16);
        // Now we need to zero pad it if you actually want the full two hex chars per digest byte.
        while (hashText.length() < digest.length * 2) {
            hashText = "0" + hashText;
        }
        return hashText;
    }

    public static String md5Hex(String s) {
        try {
            return digestHex(s, "MD5");
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
