/*
 * Adapts ILogger to the Mars xlog static Log API: each level method forwards tag and message to
 * the matching Log call, and the two flushes differ only in the flag passed to Log.appenderFlush.
 */
package com.prinevo.log

import com.tencent.mars.xlog.Log

class Logger  constructor(
        logPath: String,
        namePrefix: String,
        pubKey: String
)  : ILogger {

    override fun appenderFlushSync() {
        Log.appenderFlush(true)
    }

    override fun appenderFlushASync() {
        Log.appenderFlush(false)
    }

    override fun fi(tag: String, log: String) {
        Log.i(tag, log)
    }

    override fun fd(tag: String, log: String) {
        Log.d(tag, log)
    }

    override fun fe(tag: String, log: String) {
        Log.e(tag, log)
    }

    /**
     * Routed to Log.d, so these entries share the debug level.
     */
    override fun fv(tag: String, log: String) {
        Log.d(tag, log)
    }

    override fun fw(tag: String, log: String) {
        Log.w(tag, log)
    }

    override fun appenderClose() {

    }

    override fun setLoggable(enable: Boolean) {

    }

    override fun setConsoleLogOpen(enable: Boolean) {

    }
}
