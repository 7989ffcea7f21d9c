package app.dns

/** The DNS switches that Dart sets through the plugin, applied to [CachedDnsResolver]. */
class DnsSettings {
    companion object {
        /** HTTP-DNS for the hosts that use it. */
        fun setOptimizeDns(enable: Boolean) = CachedDnsResolver.setHttpDnsEnabled(enable)

        /** The last HTTP-DNS answers stand in when HTTP-DNS fails. */
        fun setUseFallbackHttpDnsCache(enable: Boolean) = CachedDnsResolver.setCacheEnabled(enable)

        /** HTTP-DNS is done by HttpDnsInterceptor (by IP in the URL) instead of the Dns lookup. */
        fun setHttpDnsImplByInterceptor(enable: Boolean) = CachedDnsResolver.setBypassHttpDns(enable)
    }
}
