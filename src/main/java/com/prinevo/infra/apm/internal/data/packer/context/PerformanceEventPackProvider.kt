/*
 * Sends one PerformanceEventModel as the report context and builds the request pack itself by
 * overriding pack(), in the same steps as the single net-trace provider.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import com.prinevo.infra.apm.apis.model.PerformanceEventModel
import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider

import request.ApmRequestPack

/**
 * 性能事件单条
 */
internal class PerformanceEventPackProvider(
    private val contextModel: PerformanceEventModel
) : ApmV2BasePackProvider<PerformanceEventModel>() {
    override fun packContext(): PerformanceEventModel {
        return contextModel
    }

    /**
     * The order matters: the context is set before the hook reads it back, and business and
     * network info come after.
     */
    override fun pack(): ApmRequestPack<PerformanceEventModel> {
        val requestPack = ApmRequestPack<PerformanceEventModel>()

        //ext
        requestPack.setExtBizInfo(packExtBizInfo())

        //context
        requestPack.setContext(packContext())
        // The model goes to the hook only if it is an ApmV2BaseContext; otherwise the hook gets
        // null.
        contextCommonSetting(if (requestPack.getContext() is ApmV2BaseContext) requestPack.getContext() else null)

        //business info
        requestPack.setBusinessInfo(packBusinessInfo())

        //net
        requestPack.setNetInfo(packNetInfo())

        return requestPack
    }
}
