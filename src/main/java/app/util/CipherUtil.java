/*
 * Wraps javax.crypto symmetric encryption and decryption with a caller-supplied key, algorithm
 * name and transformation, plus helpers that encrypt and Base64-encode in one step. Every failure
 * is swallowed and reported as a null return.
 */
package app.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
	/**
	 * Any exception from building the key, looking up the cipher, init or doFinal is printed and
	 * turns into null.
	 */
	public static byte[] encrypt(byte[] data, byte[] keyBytes, String cipherAlgorithm, String cipherTransformation) {
		byte[] ret = null;
		try {
			SecretKeySpec key = new SecretKeySpec(keyBytes, cipherAlgorithm);//keybytes为加密密钥
			Cipher cipher = Cipher.getInstance(cipherTransformation);//算法/模式/补码方式
			cipher.init(Cipher.ENCRYPT_MODE, key);//加密模式
			ret = cipher.doFinal(data);//data为待加密内容
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The reverse of encrypt, with the same key and transformation; null when either is rejected or
	 * the data does not decrypt.
	 */
	public static byte[] decrypt(byte[] data, byte[] keyBytes, String cipherAlgorithm, String cipherTransformation) {
		byte[] ret = null;
		try {
			SecretKeySpec key = new SecretKeySpec(keyBytes, cipherAlgorithm);
			Cipher cipher = Cipher.getInstance(cipherTransformation);
			cipher.init(Cipher.DECRYPT_MODE, key);
			ret = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String encryptToBase64(byte[] data, byte[] keyBytes, String cipherAlgorithm, String cipherTransformation) {
		byte[] encrypted = encrypt(data, keyBytes, cipherAlgorithm, cipherTransformation);
		String ret = null;
		try {
			// A null from encrypt makes the encoding throw, and the empty catch turns that into a
			// null string; NO_WRAP keeps the output on one line.
			byte[] retData = Base64.encode(encrypted, Base64.NO_WRAP);
			ret = new String(retData);
		} catch (Exception e) {
		}
		return ret;
	}

	public static String encryptStringToBase64(String input, byte[] keyBytes, String cipherAlgorithm, String cipherTransformation) {
		byte[] data = null;
		try {
			// A null input throws here and leaves data null, which then fails inside encrypt, so
			// the method returns null.
			data = input.getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		byte[] encrypted = encrypt(data, keyBytes, cipherAlgorithm, cipherTransformation);
		String ret = null;
		try {
			byte[] retData = Base64.encode(encrypted, Base64.NO_WRAP);
			ret = new String(retData);
		} catch (Exception e) {
		}
		return ret;
	}
}
