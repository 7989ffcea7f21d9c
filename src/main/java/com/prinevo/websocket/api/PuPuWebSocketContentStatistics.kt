/*
 * Counts WebSocket traffic as a listener. Each sent or received message stamps the clock time. It
 * then bumps a heartbeat counter when the channel is "p" (send) or "r" (receive), and a normal
 * counter otherwise. Both counts are then logged. init() zeroes every counter and timestamp. The
 * fields are volatile and can only be written from inside this object.
 */
package com.prinevo.websocket.api

import android.text.TextUtils
import app.device2.ModuleRegistry
import listener.PuPuWebSocketContentListener

object PuPuWebSocketContentStatistics : PuPuWebSocketContentListener {
    @Volatile
    var sendCount = 0
        private set

    @Volatile
    var receiverCount = 0
        private set

    @Volatile
    var sendHeartBeatCount = 0
        private set

    @Volatile
    var receiverHeartBeatCount = 0
        private set

    @Volatile
    var lastSendTime = 0L
        private set

    @Volatile
    var lastReceiverTime = 0L
        private set

    fun init() {
        sendCount = 0
        receiverCount = 0
        sendHeartBeatCount = 0
        receiverHeartBeatCount = 0
        lastSendTime = 0
        lastReceiverTime = 0
    }

    override fun onReceivePuPuWebSocketContent(content: String, channel: String) {
        // The time is taken before the channel check, so heartbeats also refresh lastReceiverTime.
        lastReceiverTime = ModuleRegistry.clock.nowMillis()
        if (TextUtils.equals(channel, "r")) {
            receiverHeartBeatCount++
        } else {
            receiverCount++
        }
        // The log text is built lazily in a lambda, reading normal-heartbeat; for example, five
        // normal and two heartbeat receives give "count=5-2".
        PuPuPackageReceiver.getInstance().logString { "websocket receive msg count=$receiverCount-$receiverHeartBeatCount" }
    }

    override fun onSendPuPuWebSocketContent(content: String, channel: String, isReWrite: Boolean) {
        lastSendTime = ModuleRegistry.clock.nowMillis()
        if (TextUtils.equals(channel, "p")) {
            sendHeartBeatCount++
        } else {
            sendCount++
        }
        PuPuPackageSender.getInstance().logString { "websocket send msg count=$sendCount-$sendHeartBeatCount" }
    }
}
