/*
 * Hands a prebuilt process-active sample to the base packing unchanged, as the report context.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint

import com.prinevo.infra.apm.internal.data.model.context.ApmV2SamplingProcessActive
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider

@SuppressLint("PuPuNaming")
internal class ApmV2SamplingProcessActivePackProvider(
    private val processActive: ApmV2SamplingProcessActive
) : ApmV2BasePackProvider<ApmV2SamplingProcessActive>() {
    /**
     * Answers false, so the base class is not asked to add UI info for this report.
     */
    override fun needPackUIInfo(): Boolean {
        return false
    }

    override fun packContext(): ApmV2SamplingProcessActive {
        return processActive
    }

}
