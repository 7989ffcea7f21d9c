/*
 * Helpers for the plugin. They read required MethodCall arguments, replying to Dart before
 * throwing when one is missing, and they send native push events to Dart on the main thread.
 */
package com.calbetor.plutter.push.util

import android.os.Handler
import android.os.Looper
import com.calbetor.plutter.push.PushPlugin
import app.push.PushEvent
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object PushUtil {

    /** Thrown by [getParam] once it has answered Dart with the error. */
    class ParamException(message: String) : RuntimeException(message)

    private val MAIN_HANDLER = Handler(Looper.getMainLooper())

    fun <T> getParam(methodCall: MethodCall,result: MethodChannel.Result,param:String):T{
        /**
         * An absent argument and an explicit null both count as missing.
         */
        val value = methodCall.argument<Any?>(param) ?: let {
            val errorMsg = "Cannot find parameter `${param}` or `${param}` is null!"
            result.error("Missing parameter", errorMsg, 5)
            throw ParamException(errorMsg)
        }
        return value as T
    }
    fun invokeListener(
        type: PushEvent,
        value: Any?,
        ) {
        // Null becomes an empty string, and any other value is sent as its toString.
        val string = value?.toString() ?: ""
        // Posted to the main looper because Flutter channel calls must run on the platform thread.
        runMainThread(Runnable {
            PushPlugin.onListener(
                type.name,string
            )
        })
    }

    fun runMainThread(runnable: Runnable?) {
        runnable?.let { MAIN_HANDLER.post(it) }
    }
}
