/*
 * Runs the app's one-time startup sequence in a fixed order, guarded by double-checked locking on
 * a volatile flag so concurrent callers run it once.
 */
package app.device2

import android.app.Application
import android.content.Context
import app.feature.FeatureInitializer
import com.blankj.utilcode.util.Utils

object AppInitializer {
    @Volatile
    private var initialized = false

    fun getAppContext(): Context {
        return Utils.getApp().applicationContext
    }

    fun isInitialized(): Boolean = initialized

    fun initialize(application: Application) {
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    Utils.init(application)
                    MmkvInitializer.init(application)
                    ModuleRegistry.registerModules()
                    ModuleRegistry.startModules()
                    FeatureInitializer.initialize(application)
                    // Set only after every step returns, so if one throws, a later call reruns the
                    // whole sequence.
                    initialized = true
                }
            }
        }
    }
}
