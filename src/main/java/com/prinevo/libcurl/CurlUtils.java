/*
 * Java side of a native curl library that is loaded once, in a static block. A failed load is only
 * logged, so later native calls throw, and curlRequest returns the thrown message. Before each
 * request, curlRequest makes sure the CA bundle asset has been copied into the app's files
 * directory. It then passes that path, the URL, the headers and a show-resolve flag to native
 * getCurl, and decodes the returned bytes. fetchCurl, fetchCurlWithHeaders and getUrlInfo all
 * delegate to curlRequest with the flag set to true.
 */
package com.prinevo.libcurl;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CurlUtils {

    static {
        try {
            System.loadLibrary("ppcurl");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.log(e.getMessage());
        }
    }

    private static final String TAG = CurlUtils.class.getSimpleName();

    private static void copyCaCert(Context context) {
        // Overwrites the target file with the asset's bytes. On any error the partial file is
        // deleted, so hasCaCert stays false and the next request retries the copy.
        AssetManager assetManager = context.getApplicationContext().getAssets();
        File toPath = new File(context.getApplicationContext().getFilesDir(), "pp_cacert.pem");
        try (InputStream inputStream = assetManager.open("pp_cacert.pem");
             OutputStream out = new FileOutputStream(toPath, false)) {
            byte[] buffer = new byte[1024];
            int nLen;
            while ((nLen = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, nLen);
            }
            inputStream.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            toPath.delete();
            Log.e(TAG, e.getMessage());
        }
    }

    private static boolean hasCaCert(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "pp_cacert.pem").exists();
    }

    private static String caCertPath(Context context) {
        return context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "pp_cacert.pem";
    }

    public static String fetchCurl(Context context, String url) {
        String[] headers = null;
        return curlRequest(context, url, headers, true);
    }

    public static String fetchCurlWithHeaders(Context context, String url, String[] headers) {
        boolean resolveDebug = true;
        return curlRequest(context, url, headers, resolveDebug);
    }

    public static String curlRequest(Context context, String url, String[] headers, boolean showResolve) {
        // Only existence is checked, so a bundle copied once is reused and never refreshed from
        // the asset.
        if (!hasCaCert(context)) {
            copyCaCert(context.getApplicationContext());
        }
        String path = caCertPath(context);
        String result;
        try {
            // A null header array is replaced by an empty one before it reaches native code.
            byte[] buf = getCurl(path, url, headers == null ? new String[0] : headers, showResolve);
            // The bytes are decoded with the platform default charset. A null array makes this
            // line throw, and the exception is handled like any other failure below.
            result = new String(buf);
        } catch (Throwable e) {
            e.printStackTrace();
            // The exception's message becomes the returned text, and it is null for exceptions
            // that carry no message.
            result = e.getMessage();
        }
        return result;
    }

    /**
     * The curl output for one URL, without extra headers; null when the request gave no text.
     */
    public static String getUrlInfo(Context context, String url) {
        return curlRequest(context, url, null, true);
    }

    private static native byte[] getCurl(String caCertPath, String url, String[] headers, boolean showResolve);

    public static native String getCurlVersion();
}
