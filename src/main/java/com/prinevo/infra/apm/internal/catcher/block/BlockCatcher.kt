/*
 * Wires block detection into reporting. initialize stores the APMBlock settings. In the main
 * process only, it also registers a callback with BlockMonitorManager and adds an
 * AppLifecycleObserver to the process lifecycle. When a block is reported, the callback packs the
 * ApmV2BlockInfo into a MATRIX_BLOCK deposit record and sends it through DepositRecordStore.
 */
package com.prinevo.infra.apm.internal.catcher.block

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.apm.record.DepositRecordStore
import app.device2.ProcessNameResolver
import app.util.ThreadUtil
import com.prinevo.infra.apm.apis.config.feature.APMBlock
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.catcher.activity.AppLifecycleObserver
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.model.ApmV2BlockInfo
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2BlockPackProvider

internal object BlockCatcher {

    /**
     * Volatile because StackSampler reads sampleInterval, maxEntry and maxStack from its own
     * handler thread, while initialize may replace the value.
     */
    @Volatile
    var config: APMBlock = APMBlock()
        private set

    private val callback: OnBlockCallback by lazy {
        object : OnBlockCallback {
            override fun onBlock(info: ApmV2BlockInfo) {
                ThreadUtil.post {
                    APMDepositRecordCreator.createDepositRecord(
                        ApmV2BlockPackProvider(info).pack(),
                        APMEventType.MATRIX_BLOCK.type
                    )
                        .run(DepositRecordStore::send)
                }
            }
        }
    }

    fun initialize(context: Context, apmBlock: APMBlock) {
        // Assigned before the process check, so every process gets the settings, even one where no
        // callback is registered.
        config = apmBlock
        if (ProcessNameResolver.isMainProcess(context)) {
            BlockMonitorManager.INSTANCE.setOnBlockCallback(callback)
            ProcessLifecycleOwner.get().lifecycle.addObserver(
                AppLifecycleObserver(context)
            )
        }
    }
}
