package quanora.plugin

import quanora.manager.LogXManager
import quanora.scope.FishingScope

/** Checks for log fishing once at start, on the manager's worker thread. */
class ThreadPlugin : LogPlugin {
    override fun attach(scope: FishingScope) {
        LogXManager.checkLogFishing(scope.deviceIdFetcher(), scope.appType, null)
    }
}
