package com.prinevo.adk.util;

import com.trello.rxlifecycle2.components.support.a_2;

import io.reactivex.o_2;

import w1.b_2;
import w1.c_2;

public class RxRelayBus {

    private final c_2<Object> mBus = b_2.e().c();

    private static class Holder {
        private static final RxRelayBus BUS = new RxRelayBus();
    }

    private RxRelayBus() {

    }

    private static RxRelayBus getBus() {
        return Holder.BUS;
    }

    public static boolean hasObservers() {
        return getBus().mBus.a();
    }

    public static void post(Object o) {
        getBus().mBus.accept(o);
    }

    public static o_2<Object> toObservable(com.trello.rxlifecycle2.components.support.b_2 provider) {
        return getBus().mBus.compose(provider.bindUntilEvent(g6.b_2.DESTROY));
    }

    public static o_2<Object> toObservable(a_2 provider) {
        return getBus().mBus.compose(provider.bindUntilEvent(g6.a_2.DESTROY));
    }

    public static <T> o_2<T> toObservable(Class<T> event) {
        return getBus().mBus.ofType(event);
    }

    public static <T> o_2<T> toObservable(Class<T> eventType, com.trello.rxlifecycle2.components.support.b_2 provider) {
        return getBus().mBus.ofType(eventType).compose(provider.bindUntilEvent(g6.b_2.DESTROY));
    }

    public static <T> o_2<T> toObservable(Class<T> eventType, a_2 provider) {
        return getBus().mBus.ofType(eventType).compose(provider.bindUntilEvent(g6.a_2.DESTROY));
    }

    public static <T> o_2<T> toObservableActivity(Class<T> eventType, f6.b_2<g6.a_2> provider) {
        return getBus().mBus.ofType(eventType).compose(provider.bindUntilEvent(g6.a_2.DESTROY));
    }

    public static <T> o_2<T> toObservableFragment(Class<T> eventType, f6.b_2<g6.b_2> provider) {
        return getBus().mBus.ofType(eventType).compose(provider.bindUntilEvent(g6.b_2.DESTROY));
    }
}
