package com.prinevo.websocket.api.pkg.basic;

import android.text.TextUtils;

/**
 * An ack of the package with the same msg_id; an empty reason means it was taken.
 */
public class PuPuAckPackage extends PuPuWebSocketPackage {
    public String reason;

    public boolean isOk() {
        return TextUtils.isEmpty(reason);
    }
}
