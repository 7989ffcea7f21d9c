/*
 * Holds the PushManager for the plugin. initPushManager must run before initPush, because initPush
 * skips registration while pushManager is null.
 */
package com.calbetor.plutter.push

import android.content.Context
import com.calbetor.plutter.push.util.PushUtil
import app.push.PushDispatcher
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import app.push.PushListener
import app.pushapi.PushManager

/**
 * AOSP推送管理实现
 */
class AOSPManagerAdapter(context: Context) {
    var pushManager: PushManager? = null

    fun initPushManager() {
        pushManager = PushDispatcher.createOptions()
    }

    /**
     * Its (Context, MethodCall, Result) signature lets PushPlugin reach it from Dart as
     * "initPush". When a parameter is missing, getParam has already replied and throws, so
     * register and success are skipped.
     */
    fun initPush(context: Context, call: MethodCall, result: MethodChannel.Result) {
        val androidMiAppId = PushUtil.getParam<String>(call, result, "androidMiAppId")
        val androidMiAppKey = PushUtil.getParam<String>(call, result, "androidMiAppKey")
        pushManager?.register(context,androidMiAppId,androidMiAppKey)
        result.success(null)
    }

    fun registerListener(listener: PushListener) {
        // 注册监听
        PushDispatcher.setPushListener(listener)
    }

    fun unRegisterListener() {
        PushDispatcher.clearPushListener()
    }
}
