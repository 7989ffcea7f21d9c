package com.prinevo.assitantx.supplier.wxapi;

import com.prinevo.adk.wx.auth.WXCallbackActivity;

/**
 * The screen WeChat answers login and share requests to; WeChat finds it by this exact name.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
