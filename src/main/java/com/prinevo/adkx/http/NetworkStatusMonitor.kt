/*
 * Tracks the active network's transport as a name any thread can read. init computes it once, then
 * registers a default-network callback whose availability, loss and capability changes each
 * recompute it through update.
 */
package com.prinevo.adkx.http

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Keeps the name of the current network type ("WIFI", "MOBILE", "ETHERNET" or "NONE"), updated by
 * the system's network callbacks once [init] has run.
 */
object NetworkStatusMonitor {

    /**
     * Volatile so reads on any thread see the value the callbacks last wrote.
     */
    @Volatile
    var networkTypeName: String = "NONE"
        private set

    private var connectivityManager: ConnectivityManager? = null

    fun init(application: Application) {
        // Later init calls return here and register no second callback.
        if (connectivityManager != null) return
        val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager = cm
        update()
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = update()
            override fun onLost(network: Network) = update()
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) = update()
        })
    }

    private fun update() {
        val cm = connectivityManager ?: return
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        networkTypeName = when {
            // Checked in this order, so a network with both Wi-Fi and cellular transports reports
            // WIFI; unlisted transports give OTHER.
            caps == null -> "NONE"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "OTHER"
        }
    }
}
