/*
 * Runs work on the main thread through one shared Handler on the main Looper; run, which
 * runOnMainThread calls, executes inline on the main thread and otherwise queues the work,
 * returning before it runs.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        run(runnable);
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void run(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
