/*
 * Runs a process-wide event bus built on one serialized PublishRelay. post pushes any object to
 * every current subscriber. toObservable variants filter events by class, tie the subscription to
 * a fragment or activity so it ends at DESTROY, or both. A PublishRelay does not replay, so
 * subscribers only get events posted after they subscribe. A relay emits no error or completion,
 * so the bus never terminates.
 */
package com.prinevo.adk.util;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.Observable;

public class RxRelayBus {

    /**
     * toSerialized lets post be called from several threads while subscribers still receive events
     * one at a time.
     */
    private final Relay<Object> mBus = PublishRelay.create().toSerialized();

    /**
     * The nested class is only initialized on the first getBus call, so the single instance is
     * created lazily and thread-safely by JVM class initialization.
     */
    private static class Holder {
        private static final RxRelayBus BUS = new RxRelayBus();
    }

    private RxRelayBus() {

    }

    private static RxRelayBus getBus() {
        return Holder.BUS;
    }

    public static boolean hasObservers() {
        return getBus().mBus.hasObservers();
    }

    /**
     * If nobody is subscribed the event is simply dropped; hasObservers can be checked first.
     */
    public static void post(Object o) {
        getBus().mBus.accept(o);
    }

    /**
     * Untyped, so the subscriber receives events of every type.
     */
    public static Observable<Object> toObservable(RxFragment provider) {
        return getBus().mBus.compose(provider.bindUntilEvent(FragmentEvent.DESTROY));
    }

    public static Observable<Object> toObservable(RxAppCompatActivity provider) {
        return getBus().mBus.compose(provider.bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * ofType keeps instances of the class, subclasses included, and casts them. No lifecycle is
     * bound, so the subscription lasts until the caller disposes it.
     */
    public static <T> Observable<T> toObservable(Class<T> event) {
        return getBus().mBus.ofType(event);
    }

    public static <T> Observable<T> toObservable(Class<T> eventType, RxFragment provider) {
        return getBus().mBus.ofType(eventType).compose(provider.bindUntilEvent(FragmentEvent.DESTROY));
    }

    public static <T> Observable<T> toObservable(Class<T> eventType, RxAppCompatActivity provider) {
        return getBus().mBus.ofType(eventType).compose(provider.bindUntilEvent(ActivityEvent.DESTROY));
    }

    public static <T> Observable<T> toObservableActivity(Class<T> eventType, LifecycleProvider<ActivityEvent> provider) {
        return getBus().mBus.ofType(eventType).compose(provider.bindUntilEvent(ActivityEvent.DESTROY));
    }

    public static <T> Observable<T> toObservableFragment(Class<T> eventType, LifecycleProvider<FragmentEvent> provider) {
        return getBus().mBus.ofType(eventType).compose(provider.bindUntilEvent(FragmentEvent.DESTROY));
    }
}
