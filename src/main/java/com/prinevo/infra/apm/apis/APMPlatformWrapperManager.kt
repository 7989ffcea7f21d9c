/*
 * Keeps one error wrapper per platform, plus a default wrapper with no platform.
 */
package com.prinevo.infra.apm.apis

import java.util.concurrent.ConcurrentHashMap

object APMPlatformWrapperManager {

    val defaultWrapper =APMPlatformPostWrapper()

    private val platforms: ConcurrentHashMap<APMPlatform, APMPlatformPostWrapper> =
        ConcurrentHashMap()

    fun getPlatformWrapper(attachedPlatform: APMPlatform): APMPlatformPostWrapper {
        if (platforms.containsKey(attachedPlatform)) {
            platforms[attachedPlatform]?.let { return it }
        }
        val wrapper = APMPlatformPostWrapper(attachedPlatform)
        // If two threads race, putIfAbsent keeps the first wrapper stored, so each platform maps
        // to one shared instance.
        return platforms.putIfAbsent(attachedPlatform, wrapper) ?: wrapper
    }

}
