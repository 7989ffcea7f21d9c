/*
 * Registers the app with a push service using its app id and key.
 */
package app.pushapi

import android.content.Context

/**
 * 推送服务的注册
 */
interface PushManager {
    fun register(context: Context, appId: String, appKey: String)
}
