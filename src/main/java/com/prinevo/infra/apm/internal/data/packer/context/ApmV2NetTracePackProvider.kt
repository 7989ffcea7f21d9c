/*
 * Uses one ApmV2NetTrace unchanged as the report context, and builds the request pack itself by
 * overriding pack().
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint

import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext
import com.prinevo.infra.apm.internal.data.model.context.ApmV2NetTrace
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider

import request.ApmRequestPack

@SuppressLint("PuPuNaming")
internal class ApmV2NetTracePackProvider(
    private val netTrace: ApmV2NetTrace
) : ApmV2BasePackProvider<ApmV2NetTrace>() {
    override fun packContext(): ApmV2NetTrace {
        return netTrace
    }

    /**
     * Fills the pack in a fixed order: extra business info, then the context, then the
     * common-setting hook, then business info, then network info.
     */
    override fun pack(): ApmRequestPack<ApmV2NetTrace> {
        val requestPack = ApmRequestPack<ApmV2NetTrace>()

        // ext
        requestPack.setExtBizInfo(packExtBizInfo())

        // context
        requestPack.setContext(packContext())
        // Reads the context back from the pack and passes it to the hook only when it is an
        // ApmV2BaseContext; otherwise the hook gets null. This must come after setContext, or
        // there is nothing to read back.
        contextCommonSetting(if (requestPack.getContext() is ApmV2BaseContext) requestPack.getContext() else null)

        //business info
        requestPack.setBusinessInfo(packBusinessInfo())

        //net
        requestPack.setNetInfo(packNetInfo())

        return requestPack
    }
}
