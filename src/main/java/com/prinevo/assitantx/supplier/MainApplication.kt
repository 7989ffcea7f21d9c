/*
 * Starts the app's services when the process creates its Application: Bootstrap, then
 * AppInitializer, then WebSocketHolder gets the application, ActivityLifecycleTracker is
 * registered for activity callbacks, and ActivityLifecycleCatcher is initialized last.
 */
package com.prinevo.assitantx.supplier

import android.app.Application
import app.bootstrap.Bootstrap
import app.device2.AppInitializer
import app.braridex.WebSocketHolder
import app.websocket.ActivityLifecycleTracker
import com.prinevo.infra.apm.internal.catcher.activity.ActivityLifecycleCatcher

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Bootstrap.init(this)
        AppInitializer.initialize(this)
        WebSocketHolder.application = this
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker)
        ActivityLifecycleCatcher.init(this)
    }
}
