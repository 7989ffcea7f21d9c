package debug

/**
 * The network plugin's debug switches. [isEnabled] follows setupConfig's "debug" (it also makes the
 * client trust every certificate); the DNS simulations act only while it is on.
 */
object DebugSwitch {
    @Volatile
    var isEnabled = false
    var simulateSslError = false
    var slowDns = false
    var mockLocal = false
    var mockIpAddress: String? = null

    fun isSimulateSslError() = simulateSslError

    fun isSlowDns() = slowDns

    fun isMockLocal() = mockLocal

    fun mockIp(): String = mockIpAddress ?: ""
}
