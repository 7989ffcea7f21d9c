/*
 * Process-wide holder of the app id: init stores it, and SDK handlers read it through the lazily
 * created singleton when they build their API objects.
 */
package com.prinevo.adk.wx;

import android.content.Context;

public class WXConfig {

    private String mAppId;
    private WXConfig() {
    }

    public String getAppId() {
        return mAppId;
    }

    public void init(Context context, String appId) {
        mAppId = appId;
    }

    public static WXConfig getInstance() {
        return WXApiHolder.INSTANCE;
    }

    private static class WXApiHolder {
        private static final WXConfig INSTANCE = new WXConfig();
    }
}
