/*
 * Wraps a list of image traces into one ApmV2ImageTracePack. The traces are copied into a new
 * ArrayList, so later changes to the source list do not alter the pack, though the trace objects
 * are shared. The base's common context setting is overridden to do nothing for this pack.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint
import com.prinevo.infra.apm.apis.model.ApmImageTrace
import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext
import com.prinevo.infra.apm.internal.data.model.context.ApmV2ImageTracePack
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider

@SuppressLint("PuPuNaming")
class ApmV2ImageTraceCombinePackProvider(private val imageTraceList: List<ApmImageTrace>) :
    ApmV2BasePackProvider<ApmV2ImageTracePack?>() {
    override fun contextCommonSetting(context: ApmV2BaseContext?) {
        //nothing to do here
    }

    override fun packContext(): ApmV2ImageTracePack {
        val pack = ApmV2ImageTracePack()
        val imageSlim = ArrayList<ApmImageTrace>()
        imageTraceList.forEach {
            imageSlim.add(it)
        }
        pack.images = imageSlim
        return pack
    }
}
