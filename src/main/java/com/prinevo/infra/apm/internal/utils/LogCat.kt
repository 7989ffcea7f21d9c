package com.prinevo.infra.apm.internal.utils

import j2.e_2

/**
 * Every method does nothing until openLog(true) is called, since isDebug starts false.
 */
internal object LogCat {

    /**
     * Plain field, changed only through openLog.
     */
    private var isDebug = false

    fun openLog(enable: Boolean) {
        isDebug = enable
    }

    fun v(msg: String?, vararg args: Any?) {
        if (isDebug) {
            e_2.g(msg, *args)
        }
    }

    fun wtf(msg: String?, vararg args: Any?) {
        if (isDebug) {
            e_2.i(msg, *args)
        }
    }

    fun d(msg: String?, vararg args: Any?) {
        if (isDebug) {
            e_2.b(msg, *args)
        }
    }

    fun w(msg: String?, vararg args: Any?) {
        if (isDebug) {
            e_2.h(msg, *args)
        }
    }

    fun e(msg: String?, vararg args: Any?) {
        if (isDebug) {
            e_2.c(msg, *args)
        }
    }

    fun e(throwable: Throwable?, msg: String?, vararg args: Any?) {
        if (isDebug) {
            e_2.d(throwable, msg, *args)
        }
    }

    fun xml(xml: String?) {
        if (isDebug) {
            e_2.j(xml)
        }
    }

    /**
     * Prints the json content
     *
     * @param json the json content
     */
    fun json(json: String?) {
        if (isDebug) {
            e_2.f(json)
        }
    }

    fun i(msg: String?, vararg args: Any?) {
        if (isDebug) {
            e_2.e(msg, *args)
        }
    }

    fun d(o: Any?) {
        if (isDebug) {
            e_2.a(o)
        }
    }

    /**
     * Uses the same e_2 call as xml().
     */
    fun out(msg: String?) {
        if (isDebug) {
            e_2.j(msg)
        }
    }
}
