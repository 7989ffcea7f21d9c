/*
 * Packs a single ApmImageTrace as its own context.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint
import com.prinevo.infra.apm.apis.model.ApmImageTrace
import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider
import request.ApmRequestPack

@SuppressLint("PuPuNaming")
class ApmV2ImageTracePackProvider(private val imageTrace: ApmImageTrace) :
    ApmV2BasePackProvider<ApmImageTrace?>() {
    /**
     * Builds a fresh pack instead of calling super.pack(), so only the context, business info and
     * net info are filled. contextCommonSetting receives the context only when it is an
     * ApmV2BaseContext, and null otherwise.
     */
    override fun pack(): ApmRequestPack<ApmImageTrace?> {
        val pack = ApmRequestPack<ApmImageTrace?>()
        pack.context = packContext()
        contextCommonSetting(
            if (pack.context is ApmV2BaseContext)
                pack.context
            else
                null
        )
        pack.businessInfo = packBusinessInfo()
        pack.netInfo = packNetInfo()
        return pack
    }

    override fun packContext(): ApmImageTrace? {
        return imageTrace
    }
}
