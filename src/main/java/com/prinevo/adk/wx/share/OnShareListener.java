package com.prinevo.adk.wx.share;

/**
 * Called before the share request is sent. platform is 0 for chat and 1 for Moments.
 */
public interface OnShareListener {

    /**
     * 分享之前调用
     * @param platform 平台
     */
    void onShareClicked(int platform);
}
