package app.logging2

import android.util.Log
import logging.config.FlowControl

/** 100 log events a second; more are reported to logcat. */
class DefaultFlowControl : FlowControl {
    override val windowMillis: Long = 1000
    override val maxCount: Int = 100

    override fun onFlowLimit(startMs: Long, endMs: Long, count: Int) {
        Log.w("Logging", "日志流量超限, [$startMs, $endMs] 内 $count 条")
    }
}
