package com.prinevo.assitantx.supplier

import android.app.Application
import app.bootstrap.Bootstrap
import app.device2.AppInitializer

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Bootstrap.init(this)
        AppInitializer.initialize(this)
    }
}
