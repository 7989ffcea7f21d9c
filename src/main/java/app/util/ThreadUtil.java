package app.util;

import android.annotation.SuppressLint;
import android.os.Looper;

import io.reactivex.o_2;

import t6.f_2;

import java.util.concurrent.TimeUnit;

public class ThreadUtil {
    /**
     * This always schedules asynchronously, even with zero delay, and a null runnable is ignored.
     */
    public static void post(final Runnable r) {
        postDelayed(r, 0L);
    }

    @SuppressLint("CheckResult")
    public static void postDelayed(final Runnable r, long delayMillis) {
        if (r == null) return;
        // The subscription is not kept, so a scheduled runnable cannot be cancelled.
        o_2.just(1).delay(delayMillis, TimeUnit.MILLISECONDS).observeOn(l7.a_2.b()).subscribe(new f_2<Integer>() {
            @Override
            public void accept(Integer integer) {
                r.run();
            }
        });
    }

    public static void runOrPost(Runnable r) {
        runOrPostDelayed(r, 0L);
    }

    @SuppressLint("CheckResult")
    public static void runOrPostDelayed(final Runnable r, long delayMillis) {
        if (r == null) return;
        // Runs inline only when already on the main thread with no delay. Otherwise it is
        // delivered later through the p6 scheduler.
        if (isMainThread() && delayMillis <= 0L) {
            r.run();
        } else {
            o_2.just(1).delay(delayMillis, TimeUnit.MILLISECONDS).observeOn(p6.a_2.a()).subscribe(new f_2<Integer>() {
                @Override
                public void accept(Integer integer) {
                    r.run();
                }
            });
        }
    }

    public static boolean isMainThread() {
        // Compares thread ids, so it can be called from any thread, including one without a
        // Looper.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }
}
