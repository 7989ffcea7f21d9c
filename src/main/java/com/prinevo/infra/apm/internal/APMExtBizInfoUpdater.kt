/*
 * Process-wide singleton provider that collects extra business key/value info in a concurrent map.
 */
package com.prinevo.infra.apm.internal

import com.prinevo.infra.apm.apis.APMExtBizInfoProvider
import java.util.concurrent.ConcurrentHashMap

object APMExtBizInfoUpdater : APMExtBizInfoProvider {
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * Returns the live map itself, so callers see later updates.
     */
    override fun provideExtBizInfo(): MutableMap<String, String> {
        return cache
    }

    fun updateExtBizInfo(key: String, value: String) {
        cache[key] = value
    }
}
