/*
 * Reads and writes string settings in the shared storage, all under the one namespace returned by
 * prefName.
 */
package app.websocket

import app.device2.MmkvInitializer

internal object WebSocketConfig {
    private fun prefName(): String {
        return "WebSocketCompDefault"
    }

    fun getString(key: String, def: String?): String? {
        return MmkvInitializer.storage.getString(prefName(), key, def)
    }

    fun putString(key: String, value: String?) {
        MmkvInitializer.storage.putString(prefName(), key, value)
    }
}
