/*
 * Defines the monitoring features as a sealed set of singletons. Each one holds a single config
 * instance of its own type, created when the object is first used.
 */
package com.prinevo.infra.apm.apis.config

import com.prinevo.infra.apm.apis.config.feature.APMBlock
import com.prinevo.infra.apm.apis.config.feature.APMMemOPT
import com.prinevo.infra.apm.apis.config.feature.APMOOM
import com.prinevo.infra.apm.apis.config.feature.APMTimeUsage
import com.prinevo.infra.apm.apis.config.feature.APMWhiteScreen

/**
 * The type parameter ties each feature to its config class, so config is typed without casts.
 */
sealed class APMFeatures<T : APMFeatureConfig>(val config: T) {
    object Block : APMFeatures<APMBlock>(APMBlock())
    object OOM : APMFeatures<APMOOM>(APMOOM())
    object TimeUsage : APMFeatures<APMTimeUsage>(APMTimeUsage())
    object WhiteScreen : APMFeatures<APMWhiteScreen>(APMWhiteScreen())
    object MemoryOPT : APMFeatures<APMMemOPT>(APMMemOPT())
}
