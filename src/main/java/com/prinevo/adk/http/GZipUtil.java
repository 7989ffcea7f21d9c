/*
 * Gzip-compresses a string in memory and returns the compressed bytes. It returns null for null or
 * empty input and whenever compression throws.
 */
package com.prinevo.adk.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

    public static byte[] compressForGzip(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzip = null;
        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            // Encodes with the platform default charset, so the bytes depend on the device's
            // default encoding.
            gzip.write(str.getBytes());
            // Closing the gzip stream writes the gzip trailer; it must happen before toByteArray,
            // or the result would be truncated.
            gzip.close();
            byte[] result = out.toByteArray();
            out.flush();
            out.close();
            return result;
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
