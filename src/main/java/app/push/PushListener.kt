/*
 * Receives one callback per push event kind; four carry a PushMessage, while the registration
 * result carries only a nullable regId.
 */
package app.push

import app.push2.PushMessage

/**
 * 推送事件监听，PushDispatcher 按事件类型回调
 */
interface PushListener {
    fun onNotificationMessageArrived(message: PushMessage)

    fun onNotificationMessageClicked(message: PushMessage)

    fun onPassThroughMessageArrived(message: PushMessage)

    fun onRegisterResultArrived(regId: String?)

    fun onWebSocketMessageArrived(message: PushMessage)
}
