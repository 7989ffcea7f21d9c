/*
 * Forwards log calls to the orhanobut Logger only while a debug switch is on, so every method is a
 * no-op until openLog(true) is called. The switch is shared by all methods, and each one checks it
 * on every call rather than caching it, so turning it off takes effect on the next call.
 */
package com.prinevo.infra.apm.internal.utils

import com.orhanobut.logger.Logger

internal object LogCat {

    /**
     * Starts false, so nothing is logged before openLog is called.
     */
    private var isDebug = false

    fun openLog(enable: Boolean) {
        isDebug = enable
    }

    fun v(msg: String?, vararg args: Any?) {
        if (isDebug) {
            // msg.toString() on a null message yields the text "null" instead of failing, and the
            // same conversion is used in every message overload.
            Logger.v(msg.toString(), *args)
        }
    }

    fun wtf(msg: String?, vararg args: Any?) {
        if (isDebug) {
            Logger.wtf(msg.toString(), *args)
        }
    }

    fun d(msg: String?, vararg args: Any?) {
        if (isDebug) {
            Logger.d(msg.toString(), *args)
        }
    }

    fun w(msg: String?, vararg args: Any?) {
        if (isDebug) {
            Logger.w(msg.toString(), *args)
        }
    }

    fun e(msg: String?, vararg args: Any?) {
        if (isDebug) {
            Logger.e(msg.toString(), *args)
        }
    }

    fun e(throwable: Throwable?, msg: String?, vararg args: Any?) {
        if (isDebug) {
            Logger.e(throwable, msg.toString(), *args)
        }
    }

    fun xml(xml: String?) {
        if (isDebug) {
            Logger.xml(xml)
        }
    }

    /**
     * Prints the json content
     *
     * @param json the json content
     */
    fun json(json: String?) {
        if (isDebug) {
            Logger.json(json)
        }
    }

    fun i(msg: String?, vararg args: Any?) {
        if (isDebug) {
            Logger.i(msg.toString(), *args)
        }
    }

    /**
     * Passes the object itself to Logger rather than treating it as a format string, so no varargs
     * are applied.
     */
    fun d(o: Any?) {
        if (isDebug) {
            Logger.d(o)
        }
    }

    /**
     * Uses the same Logger call as xml().
     */
    fun out(msg: String?) {
        if (isDebug) {
            Logger.xml(msg)
        }
    }
}
