// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by any registry): a message
// from the push service; notified marks a notification (shown, then clicked) rather than a
// pass-through message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final String title;
    private final String content;
    private final HashMap<String, String> extra;
    private final boolean notified;

    public MiPushMessage(String title, String content, Map<String, String> extra, boolean notified) {
        this.title = title;
        this.content = content;
        this.extra = new HashMap<>(extra);
        this.notified = notified;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public boolean isNotified() {
        return notified;
    }
}
