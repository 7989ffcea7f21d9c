package common

/** The HTTP-DNS memory cache keeps entries 5 s instead of 60 s when both are set (a test environment). */
object DnsEnv {
    var shortTtlEnabled = false
    var shortTtlAllowed = false

    fun isShortTtlEnabled() = shortTtlEnabled

    fun isShortTtlAllowed() = shortTtlAllowed
}
