/*
 * Hands a prebuilt foreground-active sample to the base packing unchanged, as the report context.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint

import com.prinevo.infra.apm.internal.data.model.context.ApmV2SamplingForegroundActive
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider

@SuppressLint("PuPuNaming")
internal class ApmV2SamplingForegroundActivePackProvider(
    private val foregroundActive: ApmV2SamplingForegroundActive
) : ApmV2BasePackProvider<ApmV2SamplingForegroundActive>() {
    /**
     * Answers false, unlike the OOM provider, so the base class is not asked for UI info for this
     * report.
     */
    override fun needPackUIInfo(): Boolean {
        return false
    }

    override fun packContext(): ApmV2SamplingForegroundActive {
        return foregroundActive
    }
}
