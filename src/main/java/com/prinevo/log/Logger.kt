package com.prinevo.log

import v3.AppenderController
import v3.LogWriter

class Logger  constructor(
        logPath: String,
        namePrefix: String,
        pubKey: String
)  : ILogger {

    override fun appenderFlushSync() {
        // true selects the synchronous flush; appenderFlushASync passes false to the same call.
        AppenderController.flush(true)
    }

    override fun appenderFlushASync() {
        AppenderController.flush(false)
    }

    override fun fi(tag: String, log: String) {
        LogWriter.info(tag, log)
    }

    override fun fd(tag: String, log: String) {
        LogWriter.debug(tag, log)
    }

    override fun fe(tag: String, log: String) {
        LogWriter.error(tag, log)
    }

    override fun fv(tag: String, log: String) {
        // Verbose output has no level of its own here and goes through debug, same as fd.
        LogWriter.debug(tag, log)
    }

    override fun fw(tag: String, log: String) {
        LogWriter.warn(tag, log)
    }

    override fun appenderClose() {

    }

    override fun setLoggable(enable: Boolean) {

    }

    override fun setConsoleLogOpen(enable: Boolean) {

    }
}
