/*
 * Kinds of push event: notification arrival and click, pass-through, registration result and
 * websocket message.
 */
package app.push

/**
 * 推送事件，名字原样传给 Dart
 */
enum class PushEvent {
    NotificationMessageArrived,
    NotificationMessageClicked,
    ReceivePassThroughMessage,
    ReceiveRegisterResult,
    ReceiveWebSocketMessage
}
