package quanora.plugin

import quanora.scope.FishingScope

/** Attached once the log manager is initialised. */
interface LogPlugin {
    fun attach(scope: FishingScope)
}
