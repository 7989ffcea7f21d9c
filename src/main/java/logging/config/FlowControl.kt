package logging.config

/** At most [maxCount] log events per [windowMillis]; more are reported through [onFlowLimit]. */
interface FlowControl {
    val windowMillis: Long
    val maxCount: Int
    fun onFlowLimit(startMs: Long, endMs: Long, count: Int)
}
