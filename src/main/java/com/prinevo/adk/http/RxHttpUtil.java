/*
 * Supplies RxJava ObservableTransformers for network streams. A common transformer applies
 * SchedulersCompat's IO scheduling. The lifecycle transformers add that scheduling and then end
 * the stream when the owner reaches DESTROY, using RxLifecycle. applyEmptyHandlerTransformer swaps
 * an upstream that emits nothing for a source that completes at once.
 */
package com.prinevo.adk.http;

import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

public class RxHttpUtil {

    @Deprecated
    public static <T> ObservableTransformer<T, T> applyActivityTransformer(final RxFragmentActivity
                                                                                   rxFragmentActivity) {
        return new ObservableTransformer<T, T>() {
            @Override
            public Observable<T> apply(Observable<T> upstream) {
                // Scheduling is composed before the lifecycle binding, so the binding sits
                // downstream and cuts off emissions however the threads were switched.
                return upstream.compose(RxHttpUtil.<T>applyCommonTransformer())
                        .compose(rxFragmentActivity.<T>bindUntilEvent(ActivityEvent.DESTROY));
            }
        };
    }

    public static <T> ObservableTransformer<T, T> applyCommonTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public Observable<T> apply(Observable<T> upstream) {
                return upstream.compose(SchedulersCompat.<T>applyIoSchedulers());
            }
        };
    }


    public static <T> ObservableTransformer<T, T> applyEmptyHandlerTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public Observable<T> apply(Observable<T> upstream) {
                // The fallback source emits no items and calls onComplete as soon as it is
                // subscribed, so an empty upstream still ends with a completion.
                return upstream.switchIfEmpty(new Observable<T>() {
                    @Override
                    protected void subscribeActual(Observer<? super T> observer) {
                        observer.onComplete();
                    }
                });
            }
        };
    }

    @Deprecated
    public static <T> ObservableTransformer<T, T> applyFragmentTransformer(final RxFragment rxFragment) {
        return new ObservableTransformer<T, T>() {
            @Override
            public Observable<T> apply(Observable<T> upstream) {
                return upstream.compose(RxHttpUtil.<T>applyCommonTransformer())
                        .compose(rxFragment.<T>bindUntilEvent(FragmentEvent.DESTROY));
            }
        };
    }

    public static <T> ObservableTransformer<T, T> applyUnitaryTransformer(final LifecycleProvider
                                                                                  lifecycleProvider) {
        return new ObservableTransformer<T, T>() {
            @Override
            public Observable<T> apply(Observable<T> upstream) {
                // A provider that is an RxFragment or an androidx Fragment is bound to
                // FragmentEvent.DESTROY. Every other provider is bound to ActivityEvent.DESTROY,
                // so it must emit ActivityEvent for the binding to fire.
                Object event = null;
                if (lifecycleProvider instanceof RxFragment || lifecycleProvider instanceof Fragment) {
                    event = FragmentEvent.DESTROY;
                } else {
                    event = ActivityEvent.DESTROY;
                }
                return upstream.compose(RxHttpUtil.<T>applyCommonTransformer())
                        .compose(lifecycleProvider.bindUntilEvent(event));
            }
        };
    }

}
