/*
 * Base application that publishes itself through a static field at startup and starts network
 * status monitoring. Subclasses supply an application type, a name and a login activity class.
 */
package com.prinevo.adkx.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import androidx.multidex.MultiDexApplication
import com.prinevo.adkx.http.NetworkStatusMonitor
import kotlin.reflect.KClass

abstract class PuPuApplication : MultiDexApplication() {

    companion object {
        /**
         * Reading this field before it is assigned throws UninitializedPropertyAccessException. It
         * is assigned either by PuPuApplicationProvider or by onCreate.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var pupuApplicationContext: Application
    }

    abstract val appType: Int
    abstract val appName: String
    abstract val loginActivity: KClass<out Activity>

    override fun onCreate() {
        super.onCreate()
        pupuApplicationContext = this
        NetworkStatusMonitor.init(this)
    }
}
