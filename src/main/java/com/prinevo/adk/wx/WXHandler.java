/*
 * Base SDK handler: its constructor builds and registers the API object with the WXConfig app id,
 * so WXConfig.init must run before any subclass instance exists.
 */
package com.prinevo.adk.wx;

import com.prinevo.adkx.app.PuPuApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXHandler {

    protected IWXAPI mWXApi;

    public WXHandler() {
        mWXApi = WXAPIFactory.createWXAPI(PuPuApplication.pupuApplicationContext, WXConfig.getInstance().getAppId());
        mWXApi.registerApp(WXConfig.getInstance().getAppId());
    }

    public boolean isWXAppInstalled() {
        return mWXApi != null && mWXApi.isWXAppInstalled();
    }
}
