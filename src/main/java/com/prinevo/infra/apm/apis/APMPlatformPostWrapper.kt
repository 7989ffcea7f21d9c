/*
 * Reports errors to APM on behalf of an optional frontend platform. postError reads the current
 * thread info at once but leaves building the record to a supplier. The supplier drops the error
 * when the configured filter rejects it, and otherwise packs it with the platform attached. The
 * wrapper goes to a standby list while APM is not set up, and is otherwise submitted for sync.
 */
package com.prinevo.infra.apm.apis

import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.model.ApmV2ThreadInfo
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2ErrorPackProvider
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil
import sync.ApmSyncDataManager
import sync.ApmSyncDataWrapper

class APMPlatformPostWrapper(private val attachedPlatform: APMPlatform? = null) {
    @JvmOverloads
    fun postError(
        tag: String,
        name: String? = null,
        subName: String? = null,
        desc: String? = null,
        value: String? = null,
        throwable: Throwable? = null
    ) {
        //预设上下文
        val presetThreadInfo = ApmV2ThreadInfo.get()

        val apmSyncDataWrapper = ApmSyncDataWrapper()
        apmSyncDataWrapper.setRecordSupplier {
            if (APM.getErrorFilter()?.filter(
                    attachedPlatform, tag,
                    name, subName, desc, throwable
                ) == true
            ) {
                return@setRecordSupplier null
            }
            ApmV2ErrorPackProvider.create(
                tag,
                name,
                subName,
                value,
                desc,
                throwable,
                true
            ).apply {
                // Only REACT_NATIVE asks for RN info; identity comparison is exact for enum
                // constants.
                this.needRnInfo = this@APMPlatformPostWrapper.attachedPlatform === APMPlatform.REACT_NATIVE
                this.preLoadThreadInfo = presetThreadInfo
                this.attachedPlatform = this@APMPlatformPostWrapper.attachedPlatform
            }.let {
                APMDepositRecordCreator.createDepositRecord(it.pack(), APMEventType.ERROR.type)
            }
        }
        apmSyncDataWrapper.isSyncEnabled = true
        if (!APM.isSetup()) {
            val addStandByApmSyncDataWrapper = APM.addStandByApmSyncDataWrapper(apmSyncDataWrapper)
            ApmInternalUtil.log("write 一条 error to standbyApmSyncDataWrapper, 共:$addStandByApmSyncDataWrapper")
            return
        }
        ApmSyncDataManager.instance().submit(apmSyncDataWrapper, true)
    }
}
