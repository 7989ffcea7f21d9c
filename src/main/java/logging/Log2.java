/*
 * Writes debug, info and error lines to logcat under the fixed tag "Log2".
 */
package logging;

import android.util.Log;

public class Log2 {
    private static final String TAG = "Log2";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
