/*
 * Combines several network traces into one ApmV2NetTracePack context, and turns off the base
 * class's common context setting for that pack.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint

import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext
import com.prinevo.infra.apm.internal.data.model.context.ApmV2NetTrace
import com.prinevo.infra.apm.internal.data.model.context.ApmV2NetTracePack
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider

@SuppressLint("PuPuNaming")
internal class ApmV2NetTraceCombinePackProvider(
    private val netTraceList: List<ApmV2NetTrace>
) : ApmV2BasePackProvider<ApmV2NetTracePack>() {
    override fun packContext(): ApmV2NetTracePack {
        val netTracePack = ApmV2NetTracePack()
        val netList = mutableListOf<ApmV2NetTrace>()
        // Copies the traces into a new mutable list instead of handing over netTraceList itself.
        // An empty input gives a pack whose nets list is empty.
        netTraceList.forEach { netTrace -> netList.add(netTrace) }
        netTracePack.nets = netList
        return netTracePack
    }

    override fun contextCommonSetting(context: ApmV2BaseContext?) {
        //no common setting
    }
}
