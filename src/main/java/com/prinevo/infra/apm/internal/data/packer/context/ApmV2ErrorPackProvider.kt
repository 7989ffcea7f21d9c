/*
 * Packs a reported error with its tag, type, description, value and optional Throwable. Instances
 * come only from the create factories. Callers may then set attachedPlatform, needRnInfo and
 * preLoadThreadInfo before pack() runs. pack() fills appInfo's process and thread identity from
 * preLoadThreadInfo when present, and otherwise from the lazily built throwableInfo. packContext
 * copies the fields and stacks into an ApmV2Error.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint
import com.prinevo.infra.apm.apis.APMPlatform
import com.prinevo.infra.apm.apis.config.APMInfoConfig
import com.prinevo.infra.apm.internal.data.model.ApmV2ThreadInfo
import com.prinevo.infra.apm.internal.data.model.context.ApmV2Error
import com.prinevo.infra.apm.internal.data.model.info.ThrowableInfo
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider
import com.prinevo.infra.apm.internal.data.packer.info.ApmV2ThrowableInfoProvider
import request.ApmRequestPack

@SuppressLint("PuPuNaming")
class ApmV2ErrorPackProvider private constructor(
    private val tag: String?,
    private val type: String?,
    private val typeSimple: String?,
    private val desc: String?,
    private val value: String?,
    private val throwable: Throwable?,
    private val getFullStack: Boolean = true
) : ApmV2BasePackProvider<ApmV2Error?>() {
    /**
     * Built once on first access. getFullStack is passed as the last argument to getInfo, and the
     * full message and stack lists come from the same result.
     */
    private val throwableInfo: ThrowableInfo by lazy {
        ApmV2ThrowableInfoProvider.INSTANCE.getInfo(throwable, true, false, getFullStack)
    }
    /**
     * When this is null, platformAttached is set to null.
     */
    var attachedPlatform: APMPlatform? = null
    /**
     * Defaults to false, so RN info is attached only when a caller turns this on before packing.
     */
    var needRnInfo = false
    var preLoadThreadInfo: ApmV2ThreadInfo? = null

    override fun needPackUIInfo(): Boolean {
        return true
    }

    override fun pack(): ApmRequestPack<ApmV2Error?> {
        val pack = super.pack()
        pack.appInfo?.also {
            // 线程信息 优先使用预处理过的信息
            if (null != preLoadThreadInfo) {
                it.processId = preLoadThreadInfo?.processId
                it.processName = preLoadThreadInfo?.processName
                it.threadId = preLoadThreadInfo?.threadId
                it.threadName = preLoadThreadInfo?.threadName
            } else {
                it.processId = throwableInfo.processId
                it.processName = throwableInfo.processName
                it.threadId = throwableInfo.threadId
                it.threadName = throwableInfo.threadName
            }
        }

        pack.platform?.also {
            it.platformAttached = attachedPlatform?.platformName
        }
        return pack
    }

    override fun packContext(): ApmV2Error? {
        // Any exception, including one from building throwableInfo, yields a null context.
        return try {
            val e = ApmV2Error()
            e.errorTag = tag
            e.errorDesc = desc
            e.errorType = type
            e.errorTypeSimple = typeSimple
            e.errorvarue = value
            e.errorStack = throwableInfo.stackTraceList
            e.fullErrorMessage = throwableInfo.fullMessages
            e.fullErrorStack = throwableInfo.fullStackTraceLists
            e.errorInfoRn = if (needRnInfo) APMInfoConfig.getRnInfo() else null
            e
        } catch (ex: Exception) {
            null
        }
    }

    companion object {
        /**
         * Same as the full factory with getFullStack set to true.
         */
        fun create(
            tag: String?,
            type: String?,
            typeSimple: String?,
            value: String?,
            desc: String?,
            throwable: Throwable?
        ): ApmV2ErrorPackProvider {
            return ApmV2ErrorPackProvider(tag, type, typeSimple, desc, value, throwable, true)
        }

        fun create(
            tag: String?,
            type: String?,
            typeSimple: String?,
            value: String?,
            desc: String?,
            throwable: Throwable?,
            getFullStack: Boolean
        ): ApmV2ErrorPackProvider {
            // The factories take value before desc, while the constructor takes desc before value,
            // so the arguments are reordered here by name.
            return ApmV2ErrorPackProvider(
                tag,
                type,
                typeSimple,
                desc,
                value,
                throwable,
                getFullStack
            )
        }
    }
}
