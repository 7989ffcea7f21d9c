// Stand-in for KOOM's monitor base (Kuaishou KOOM: a native heap-dump library that only runs on a
// phone; not served). It keeps the common config and the monitors' configs; no monitor runs here.
package com.kwai.koom.base

import android.app.Application
import android.content.SharedPreferences
import java.io.File

object MonitorManager {
    @Volatile
    var commonConfig: CommonConfig? = null
        private set
    val monitorConfigs = ArrayList<Any>()
    @Volatile
    var applicationCreated = false
        private set

    @JvmStatic
    fun initCommonConfig(config: CommonConfig): MonitorManager {
        commonConfig = config
        return this
    }

    /**
     * Only keeps the config, and accepts any object where KOOM's own manager takes a monitor
     * config, whose monitor it then creates and initializes with the common config; a config added
     * twice is simply listed twice here.
     */
    @JvmStatic
    fun addMonitorConfig(config: Any): MonitorManager {
        synchronized(monitorConfigs) { monitorConfigs.add(config) }
        return this
    }

    @JvmStatic
    fun onApplicationCreate() {
        applicationCreated = true
    }
}

class CommonConfig private constructor(
    val application: Application?,
    val debugMode: Boolean,
    val sdkVersionMatch: Boolean,
    val versionNameInvoker: () -> String,
    val rootFileInvoker: (String) -> File,
    val sharedPreferencesInvoker: (String) -> SharedPreferences,
    val sharedPreferencesKeysInvoker: (SharedPreferences) -> Set<String>,
) {
    class Builder {
        private var application: Application? = null
        private var debugMode = false
        private var sdkVersionMatch = false
        private var versionNameInvoker: () -> String = { "" }
        private var rootFileInvoker: (String) -> File = { File(application!!.filesDir, it) }
        private var sharedPreferencesInvoker: (String) -> SharedPreferences =
            { application!!.getSharedPreferences(it, 0) }
        private var sharedPreferencesKeysInvoker: (SharedPreferences) -> Set<String> = { it.all.keys }

        fun setApplication(application: Application) = apply { this.application = application }
        fun setDebugMode(debugMode: Boolean) = apply { this.debugMode = debugMode }
        fun setSdkVersionMatch(match: Boolean) = apply { this.sdkVersionMatch = match }
        fun setVersionNameInvoker(invoker: () -> String) = apply { this.versionNameInvoker = invoker }
        fun setRootFileInvoker(invoker: (String) -> File) = apply { this.rootFileInvoker = invoker }
        fun setSharedPreferencesInvoker(invoker: (String) -> SharedPreferences) =
            apply { this.sharedPreferencesInvoker = invoker }
        fun setSharedPreferencesKeysInvoker(invoker: (SharedPreferences) -> Set<String>) =
            apply { this.sharedPreferencesKeysInvoker = invoker }

        fun build() = CommonConfig(
            application, debugMode, sdkVersionMatch, versionNameInvoker, rootFileInvoker,
            sharedPreferencesInvoker, sharedPreferencesKeysInvoker
        )
    }
}

/** The process name KOOM files its dumps under. */
object MonitorBuildConfig {
    @JvmField
    var processName: String? = null
}
