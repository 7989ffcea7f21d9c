package app.context

import android.content.Context
import app.bootstrap.Bootstrap

/**
 * The one holder of the application context: the Application that [Bootstrap.init] kept, or null
 * before the Application has started.
 */
object ContextProvider {
    fun getContext(): Context? =
        if (Bootstrap.isInitialized()) Bootstrap.application.applicationContext else null
}

/** The same holder under the name the device-id code uses. */
typealias AppContextHolder = ContextProvider
