package quanora.plugin

import app.bridge.CallbackInvoker
import quanora.manager.LogXManager
import quanora.scope.FishingScope

/**
 * Checks for log fishing each time the long connection announces it. The subscription is kept
 * here, since the long connection holds its handlers weakly.
 */
class FormatPlugin : LogPlugin {
    private var subscription: Any? = null

    override fun attach(scope: FishingScope) {
        subscription = scope.webSocketClient?.invoke("quanora", "log_fishing", object : CallbackInvoker.ResultListener {
            override fun onResult(result: Any?) {
                LogXManager.checkLogFishing(scope.deviceIdFetcher(), scope.appType, null)
            }
        })
    }
}
