package quanora.plugin

import quanora.manager.LogXManager
import quanora.scope.FishingScope

/** Writes out the buffered log lines when the app crashes, before the previous handler runs. */
class CrashPlugin : LogPlugin {
    override fun attach(scope: FishingScope) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            LogXManager.appender?.flush(true)
            previous?.uncaughtException(thread, e)
        }
    }
}
