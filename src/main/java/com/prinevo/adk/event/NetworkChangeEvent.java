/*
 * Mutable value describing a connectivity change: the network type code and whether a connection
 * is available, with isWifi testing the type against the Wi-Fi constant.
 */
package com.prinevo.adk.event;

import android.net.ConnectivityManager;

public class NetworkChangeEvent {

    private int networkType;
    private boolean isAvailable;

    public NetworkChangeEvent(int networkType, boolean isAvailable) {
        this.networkType = networkType;
        this.isAvailable = isAvailable;
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isWifi() {
        // Only ConnectivityManager.TYPE_WIFI counts; every other type code returns false.
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
