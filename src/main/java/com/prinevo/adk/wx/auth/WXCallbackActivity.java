/*
 * Abstract activity that receives the SDK's callbacks: on create it builds and registers its own
 * API object and hands the launching intent to it, and the SDK then calls onReq or onResp. Those
 * methods route by command type to the event handler of the auth or share singleton and then
 * finish the activity, so it lives only as long as one callback takes. The app is unregistered
 * again in onDestroy.
 */
package com.prinevo.adk.wx.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prinevo.adk.wx.WXConfig;
import com.prinevo.adk.wx.share.WXShareHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    private final String TAG = WXCallbackActivity.class.getSimpleName();

    private IWXAPI mWXApi;

    /**
     * 起到及时处理intent的作用
     * @param intent intent
     */
    protected void handleIntent(Intent intent) {
        // 处理微信出现的各种操作（授权登录、分享等）
        mWXApi.handleIntent(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from WXConfig, so init must have run before this activity is created.
        mWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), WXConfig.getInstance().getAppId());
        mWXApi.registerApp(WXConfig.getInstance().getAppId());
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWXApi.unregisterApp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent delivered to a reused instance.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     *
     * @param req req
     */
    @Override
    public void onReq(BaseReq req) {
        IWXAPIEventHandler handler;
        // Only auth and send-message commands are routed; any other type is dropped, but the
        // activity still finishes.
        if (req.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            handler = WXAuthHandler.getInstance().getWXAPIEventHandler();
            handler.onReq(req);
        } else if (req.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            handler = WXShareHandler.getInstance().getWXAPIEventHandler();
            handler.onReq(req);
        }
        finish();
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     *
     * @param resp resp
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            // Exceptions thrown by a handler, such as a failed cast of the response, are caught so
            // that the finish call below still runs.
            try {
                IWXAPIEventHandler handler;
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    handler = WXAuthHandler.getInstance().getWXAPIEventHandler();
                    handler.onResp(resp);
                } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    handler = WXShareHandler.getInstance().getWXAPIEventHandler();
                    handler.onResp(resp);
                }
            } catch (Exception e) {
                //ignore
            }
        }
        finish();
    }
}
