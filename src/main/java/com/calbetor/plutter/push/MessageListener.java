/*
 * Forwards each push callback to PushUtil.INSTANCE.invokeListener, tagging it with a PushEvent and
 * a JSON string. The three message callbacks serialize the PushMessage with a new Gson instance on
 * every call, while the registration callback builds a one-field JSON object by hand.
 */
package com.calbetor.plutter.push;

import com.google.gson.Gson;
import com.calbetor.plutter.push.util.PushUtil;

import app.push2.PushMessage;

import app.push.PushEvent;
import app.push.PushListener;

public final class MessageListener implements PushListener {
    @Override
    public void onNotificationMessageArrived(PushMessage message) {
        PushUtil.INSTANCE
                .invokeListener(PushEvent.NotificationMessageArrived, new Gson().toJson(message));
    }

    @Override
    public void onNotificationMessageClicked(PushMessage message) {
        PushUtil.INSTANCE
                .invokeListener(PushEvent.NotificationMessageClicked, new Gson().toJson(message));
    }

    @Override
    public void onPassThroughMessageArrived(PushMessage message) {
        PushUtil.INSTANCE
                .invokeListener(PushEvent.ReceivePassThroughMessage, new Gson().toJson(message));
    }

    @Override
    public void onRegisterResultArrived(String regId) {
        // A null id raises no event, so listeners never receive a null regid; for example, regId
        // abc123 yields {"regid":"abc123"}.
        if (regId != null) {
            PushUtil.INSTANCE
                    .invokeListener(PushEvent.ReceiveRegisterResult, "{\"regid\":\"" + regId + "\"}");
        }
    }

    @Override
    public void onWebSocketMessageArrived(PushMessage message) {

    }
}
