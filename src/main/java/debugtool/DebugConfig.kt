package debugtool

/** A debug override of the HTTP-DNS disk cache's lifetime; off unless a debug build sets it. */
object DebugConfig {
    var timeoutOverrideMs: Long? = null

    fun isTimeoutOverrideEnabled() = timeoutOverrideMs != null

    fun timeoutOverride(): Long = timeoutOverrideMs ?: -1
}
