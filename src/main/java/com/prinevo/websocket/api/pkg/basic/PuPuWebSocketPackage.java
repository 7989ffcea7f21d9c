package com.prinevo.websocket.api.pkg.basic;

import com.google.gson.annotations.SerializedName;

/**
 * The frame every package shares: its type and message id. The type codes are the push server's
 * protocol, chosen here once; the server stand-in uses the same.
 */
public class PuPuWebSocketPackage {
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_SUBSCRIBE = 2;
    public static final int TYPE_DATA = 3;
    public static final int TYPE_ACK = 4;

    public int type;

    @SerializedName("msg_id")
    public long msgId;
}
