/*
 * Bundles seven LiveData holders into one final object so that a producer and its observers share
 * the same channels through this instance. Five are EventLiveData channels: activity finish, toast
 * text, network loading, activity start and alert. The other two are plain MutableLiveData holders
 * for the view state and the title. Every field is final and created with the object, and each
 * getter returns that same instance on every call, so registering on it before or after posting
 * always reaches the same holder.
 */
package com.prinevo.adkx.base.core;

import androidx.lifecycle.MutableLiveData;

import com.prinevo.adkx.aac.EventLiveData;
import com.prinevo.adkx.event.AlertEvent;
import com.prinevo.adkx.event.LoadingEvent;
import com.prinevo.adkx.event.StartActivityEvent;

import kotlin.Unit;

public final class BaseEventSubject {

    /**
     * Carries Unit, so the emission itself is the whole message and there is no payload to read.
     */
    private final EventLiveData<Unit> finishActivityLv = new EventLiveData<>();
    private final EventLiveData<String> toastLv = new EventLiveData<>();
    private final EventLiveData<LoadingEvent> networkLoadingLiveData = new EventLiveData<>();
    private final EventLiveData<StartActivityEvent> startActivityLv = new EventLiveData<>();
    private final EventLiveData<AlertEvent> alertLV = new EventLiveData<>();

    /**
     * Typed as Object so that any state value, such as ViewStateEnum.SUCCESS or another object,
     * can be posted, and observers must check the runtime type themselves.
     */
    private final MutableLiveData<Object> viewStateLV = new MutableLiveData<>();

    private final MutableLiveData<String> titleLV = new MutableLiveData<>();

    public final EventLiveData<Unit> getFinishActivityLv() {
        return finishActivityLv;
    }

    // *******************************************************************************
    // EventLiveData<String>
    // *******************************************************************************
    public final EventLiveData<String> getToastLv() {
        return toastLv;
    }

    // *******************************************************************************
    // EventLiveData<LoadingEvent>
    // *******************************************************************************
    public final EventLiveData<LoadingEvent> getNetworkLoadingLiveData() {
        return networkLoadingLiveData;
    }

    // *******************************************************************************
    // EventLiveData<StartActivityEvent>
    // *******************************************************************************
    public final EventLiveData<StartActivityEvent> getStartActivityLv() {
        return startActivityLv;
    }

    // *******************************************************************************
    // EventLiveData<AlertEvent>
    // *******************************************************************************
    public final EventLiveData<AlertEvent> getAlertLV() {
        return alertLV;
    }

    // *******************************************************************************
    // MutableLiveData<Object>
    // *******************************************************************************

    /**
     * 监听当前viewModel状态的改变
     */
    public final MutableLiveData<Object> getViewStateLV() {
        // Because this is a plain MutableLiveData, an observer that registers later still receives
        // the most recent state value.
        return viewStateLV;
    }

    // *******************************************************************************
    // MutableLiveData<String>
    // *******************************************************************************
    /**
     * 监听当前viewModel标题的改变
     */
    public final MutableLiveData<String> getTitleLV() {
        // As with the view state, the last title set is kept and delivered to observers that
        // attach afterwards.
        return titleLV;
    }
}
