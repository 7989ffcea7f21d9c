package config

import android.content.pm.ApplicationInfo
import app.device2.AppInitializer

/**
 * The host's settings for the long connection: the push server's URL (the system property
 * "websocket.url", or what a run sets), the app's version, whether this is a release build, and
 * the feature switches.
 */
object AppLifecycle {
    var url: String = System.getProperty("websocket.url") ?: "ws://127.0.0.1:9501/push"

    val version: String
        get() = AppInitializer.getAppContext().let { it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: "" }

    val isRelease: Boolean
        get() = AppInitializer.getAppContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0

    val switches = Switches()

    class Switches {
        var webSocketEnabled = true
        var apmEnabled = true

        fun isWebSocketEnabled() = webSocketEnabled

        fun isApmEnabled() = apmEnabled
    }
}
