/*
 * Callback contract for authorization results; the int constants tag which action a callback
 * reports, and WXAuthHandler passes ACTION_AUTHORIZE.
 */
package com.prinevo.adk.wx.auth;

public interface WXAuthListener {

    /**
     * 微信授权/取消授权
     */
    int ACTION_AUTHORIZE = 0;
    /**
     * 获取个人信息
     */
    int ACTION_GET_PROFILE = 2;
    /**
     * 删除授权
     */
    int ACTION_DELETE = 1;

    void onStart();

    void onSuccess(int action, String authCode);

    void onCancel(int action);

    void onError(int action, Throwable t);
}
