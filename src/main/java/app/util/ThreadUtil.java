/*
 * Schedules Runnables through RxJava. The post variants always run them later on the io scheduler,
 * while the runOrPost variants run them on the Android main thread, inline when possible. A null
 * Runnable is ignored, and each subscription's Disposable is dropped, so scheduled work cannot be
 * cancelled.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ThreadUtil {
    public static void post(final Runnable r) {
        postDelayed(r, 0L);
    }

    @SuppressLint("CheckResult")
    public static void postDelayed(final Runnable r, long delayMillis) {
        if (r == null) return;
        // Even a zero delay runs the task asynchronously on an io scheduler thread rather than
        // inline.
        Observable.just(1).delay(delayMillis, TimeUnit.MILLISECONDS).observeOn(Schedulers.io()).subscribe(new Consumer<Integer>() {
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
        // delivered later through the main-thread scheduler.
        if (isMainThread() && delayMillis <= 0L) {
            r.run();
        } else {
            Observable.just(1).delay(delayMillis, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) {
                    r.run();
                }
            });
        }
    }

    public static boolean isMainThread() {
        // True only on the thread that owns the main Looper, decided by comparing thread ids.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }
}
