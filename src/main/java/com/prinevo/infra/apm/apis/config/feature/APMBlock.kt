/*
 * Settings for block detection: a threshold, a sampling interval in milliseconds, and caps on
 * entries and stacks, all handed to BlockCatcher when the feature is configured.
 */
package com.prinevo.infra.apm.apis.config.feature

import android.app.Application
import com.prinevo.infra.apm.apis.config.APMFeatureConfig
import com.prinevo.infra.apm.internal.catcher.block.BlockCatcher

class APMBlock : APMFeatureConfig() {
    companion object {
        const val DEFAULT_BLOCK_COLLECT_THRESHOLD = 2000L
        const val DEFAULT_MAX_ENTRY_COUNT = 30
        const val DEFAULT_MAX_STACK_COUNT = 5
        const val DEFAULT_SAMPLE_INTERVAL = 300L
    }

    /**
     * [BlockCatcher.initialize]
     */
    var blockCollectThreshold = DEFAULT_BLOCK_COLLECT_THRESHOLD  // blockCollectThreshold<=0 则不开启该功能
    var sampleInterval = DEFAULT_SAMPLE_INTERVAL // ms
    var maxEntry = DEFAULT_MAX_ENTRY_COUNT
    var maxStack = DEFAULT_MAX_STACK_COUNT
    /**
     * Passes this whole object, so sampleInterval, maxEntry and maxStack must be set before config
     * runs. With a threshold of zero or less, none of these settings are used.
     */
    override fun config(application: Application) {
        if (blockCollectThreshold > 0)
            BlockCatcher.initialize(application, this)
    }

}
