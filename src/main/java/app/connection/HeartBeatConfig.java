package app.connection;

import app.websocket.WebSocketConfig;

import z4.StringUtil;

/**
 * 服务端约定的心跳
 */
public class HeartBeatConfig {

    public static Integer getHeartBeatInterval() {
        // An empty configured value means no heartbeat (null). A non-numeric value throws
        // NumberFormatException.
        String intervalText = WebSocketConfig.instance.getString("HEART_BEAT_INTERVAL", "5000");

        // 没有配置就不用心跳
        return StringUtil.isEmpty(intervalText) ? null : Integer.valueOf(intervalText);
    }
}
