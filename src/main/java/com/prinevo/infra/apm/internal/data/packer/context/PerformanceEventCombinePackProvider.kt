/*
 * Wraps a list of performance events into one PerformanceEventPack context for a combined report,
 * with the base common-setting hook switched off.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import com.prinevo.infra.apm.apis.model.PerformanceEventModel
import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext
import com.prinevo.infra.apm.internal.data.model.context.PerformanceEventPack
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider

/**
 * 性能事件合并包
 */
internal class PerformanceEventCombinePackProvider(
    private val eventModels: MutableList<PerformanceEventModel>
) : ApmV2BasePackProvider<PerformanceEventPack>() {
    override fun packContext(): PerformanceEventPack {
        return PerformanceEventPack(eventModels)
    }

    /**
     * An empty override, so whatever the base hook does is skipped for the combined pack.
     */
    override fun contextCommonSetting(context: ApmV2BaseContext?) {
        //no common setting
    }
}
