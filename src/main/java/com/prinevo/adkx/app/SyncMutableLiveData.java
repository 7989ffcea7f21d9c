/*
 * A MutableLiveData subclass whose two constructors and postValue override only forward to the
 * superclass, so it behaves exactly like MutableLiveData.
 */
package com.prinevo.adkx.app;

import androidx.lifecycle.MutableLiveData;

public class SyncMutableLiveData<T> extends MutableLiveData<T> {

    public SyncMutableLiveData() {
    }

    public SyncMutableLiveData(T value) {
        super(value);
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }
}
