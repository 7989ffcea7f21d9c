/*
 * Receives push SDK callbacks and forwards each to PushDispatcher under a matching PushEvent.
 * Message callbacks first turn the SDK message into a PushMessage through convertMessage. A
 * notification click while the app is in the background also stores that message as JSON before it
 * is dispatched. Registration results reach the dispatcher only on success, and then only as the
 * token string.
 */
package com.calbetor.assistant.push.mipush.receiver

import android.content.Context
import com.google.gson.Gson
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import app.push.PushDispatcher
import app.push.PushEvent
import app.push.PushStore
import handler.AppStateChecker
import app.push2.PushMessage
import app.push2.PushMessageParser

/**
 * 小米推送
 */
class MiMessageReceiver:PushMessageReceiver(){

    /**
     * The title and content are written into the message's extra map under "title" and "body", and
     * that map goes to PushMessageParser. When extra is not a HashMap, the parser receives null.
     * If that yields null, the pass-through and arrival callbacks still dispatch that null.
     */
    private fun convertMessage(message: MiPushMessage?): PushMessage? {
        val extra = message?.extra
        val data = extra as? HashMap<String, String>
        if (message != null && data != null) {
            data["title"] = message.title
        }
        if (message != null && data != null) {
            data["body"] = message.content
        }
        return PushMessageParser.parseMessage(data)
    }

    /**
     * 透传消息
     */
    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
        super.onReceivePassThroughMessage(context, message)
        message?.let {
            PushDispatcher
                .dispatchMessage(context, PushEvent.ReceivePassThroughMessage, convertMessage(it))
        }
    }

    /**
     * 通知消息的到达
     */
    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        super.onNotificationMessageArrived(context, message)
        message?.let {
            PushDispatcher
                .dispatchMessage(context, PushEvent.NotificationMessageArrived, convertMessage(it))
        }
    }

    /**
     * 通知消息的点击回调
     */
    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        super.onNotificationMessageClicked(context, message)
        if (message == null) return
        val miPush = convertMessage(message)

        // The JSON is stored while the app is in the background, where no listener may take the
        // click yet; a null conversion stores an empty string.
        if (context != null && AppStateChecker.isInBackground(context)) {
            val gson = Gson()
            val json = if (miPush != null) gson.toJson(miPush) else ""

            PushDispatcher
                .saveMessage(context, json)
            PushStore.getInstance(context).put("push_message", json)
        }

        // Unlike the other message callbacks, a click whose conversion gave null is not
        // dispatched.
        miPush?.let {
            PushDispatcher
                .dispatchMessage(context, PushEvent.NotificationMessageClicked, it)
        }
    }

    /**
     * 注册成功之后的回调
     */
    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        super.onReceiveRegisterResult(context, message)
        val command = message?.command
        val arguments = message?.commandArguments
        // The token is the first command argument. It is null when there are no arguments, and is
        // then dispatched as null.
        val token = if (arguments != null && arguments.size > 0) arguments[0] else null

        // Only a "register" command with result code 0 is reported, so any failed registration
        // dispatches nothing.
        if ("register" == command && message?.resultCode == 0L) {
            PushDispatcher
                .dispatchMessage(context, PushEvent.ReceiveRegisterResult, token)
        }
    }

    /**
     * 权限管理回调,用于在应用运行时，向用户申请所需的权限
     */
    override fun onRequirePermissions(context: Context?, permissions: Array<out String>?) {
        super.onRequirePermissions(context, permissions)
    }
}
