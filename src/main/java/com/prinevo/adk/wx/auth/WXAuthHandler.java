/*
 * Singleton that runs the authorization login and turns its result into WXAuthListener calls.
 * login stores the listener and sends a SendAuth request through the API object built by
 * WXHandler. The response reaches mWXAPIEventHandler through the callback activity, which passes
 * it on by type, and onAuthCallback maps its error code to success, cancel or error. The listener
 * is held only from one login until the next response.
 */
package com.prinevo.adk.wx.auth;

import android.text.TextUtils;

import com.prinevo.adk.util.ToastUtil;
import com.prinevo.adk.wx.WXHandler;
import com.prinevo.adk.wx.share.WXShareHandler;
import com.prinevo.adkx.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXAuthHandler extends WXHandler {

    private WXAuthListener mWxAuthListener;

    private IWXAPIEventHandler mWXAPIEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {

        }

        @Override
        public void onResp(BaseResp baseResp) {
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                onAuthCallback((SendAuth.Resp) baseResp);
            }
            // The listener is cleared after every response, auth or not, so each login gets at
            // most one callback and a later response finds nothing to notify.
            mWxAuthListener = null;
        }
    };
    
    private WXAuthHandler() {
    }

    public static WXAuthHandler getInstance() {
        return WXAuthHandlerHolder.INSTANCE;
    }

    public static class WXAuthHandlerHolder {
        /**
         * Created on the first getInstance call; the inherited constructor reads the app id at
         * that moment, so WXConfig.init must already have run.
         */
        private static final WXAuthHandler INSTANCE = new WXAuthHandler();
    }

    public IWXAPIEventHandler getWXAPIEventHandler() {
        return mWXAPIEventHandler;
    }

    private void onAuthCallback(SendAuth.Resp resp) {
        // Each branch checks the listener for null, so a response arriving with no pending login
        // is dropped without error.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (mWxAuthListener != null) {
                mWxAuthListener.onSuccess(WXAuthListener.ACTION_AUTHORIZE, resp.code);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (mWxAuthListener != null) {
                mWxAuthListener.onCancel(WXAuthListener.ACTION_AUTHORIZE);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_BAN) {
            if (mWxAuthListener != null) {
                mWxAuthListener.onError(WXAuthListener.ACTION_AUTHORIZE,
                        new Throwable("权限验证失败，请检查你的签名以及该平台Appkey权限."));
            }
        } else {
            // Other codes build the message from the code and errStr; for example errCode 5 with
            // errStr "x" gives a message ending in "(5):x".
            CharSequence error = TextUtils.concat("授权失败--weixin auth error (", String.valueOf(resp.errCode), "):", resp.errStr);
            if (mWxAuthListener != null) {
                mWxAuthListener.onError(WXAuthListener.ACTION_AUTHORIZE, new Throwable(error.toString()));
            }
        }
    }

    public void login(WXAuthListener authListener) {
        if (WXShareHandler.getInstance().isWXAppInstalled()) {
            // A second login before a response replaces the stored listener, so only the latest
            // caller is notified.
            mWxAuthListener = authListener;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "pupu";
            mWXApi.sendReq(req);
        } else {
            ToastUtil.show(R.string.wx_not_installed);
        }
    }
}
