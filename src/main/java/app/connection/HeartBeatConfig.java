/*
 * Reads the heartbeat interval from WebSocketConfig, returning null when it is unset or empty; a
 * non-numeric value makes Integer.valueOf throw NumberFormatException.
 */
package app.connection;

import app.websocket.WebSocketConfig;

import android.text.TextUtils;

/**
 * 服务端约定的心跳
 */
public class HeartBeatConfig {

    public static Integer getHeartBeatInterval() {
        String intervalText = WebSocketConfig.INSTANCE.getString("HEART_BEAT_INTERVAL", null);

        // 没有配置就不用心跳
        return TextUtils.isEmpty(intervalText) ? null : Integer.valueOf(intervalText);
    }
}
