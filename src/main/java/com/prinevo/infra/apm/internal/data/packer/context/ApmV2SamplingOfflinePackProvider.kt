/*
 * Builds an offline-package context whose samplingType is the given type. The extra JSON goes into
 * the one business field that matches that type.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import com.google.gson.JsonObject
import com.prinevo.infra.apm.internal.data.model.context.ApmV2OfflinePackageContext
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider

internal class ApmV2SamplingOfflinePackProvider(
    private val type: String,
    private val extra: JsonObject?
) : ApmV2BasePackProvider<ApmV2OfflinePackageContext>() {

    override fun packContext(): ApmV2OfflinePackageContext? {
        try {
            return ApmV2OfflinePackageContext().apply {
                samplingType = type
                // Example: type OFFLINE_PATCH_FAIL sets only patchFailBiz to extra. A type that
                // matches none of the six constants leaves every business field unset and sets
                // only samplingType. A null extra is stored as null.
                when (type) {
                    OFFLINE_USED_SUCCESS_BIZ -> usedSuccessBiz = extra
                    OFFLINE_USED_FAILED_BIZ -> usedFailBiz = extra
                    OFFLINE_DOWNLOAD_SUC -> downloadSuccessBiz = extra
                    OFFLINE_DOWNLOAD_FAIL -> downloadFailBiz = extra
                    OFFLINE_PATCH_SUC -> patchSuccessBiz = extra
                    OFFLINE_PATCH_FAIL -> patchFailBiz = extra
                }
            }
        } catch (e: Exception) {
            //ignore
        }

        // Reached only if building the context throws; the error is ignored and the result is
        // null.
        return null
    }

    override fun needPackSimpleUIInfo(): Boolean = true

    /**
     * These are public so callers can pass them as type, and each one selects one branch of the
     * when in packContext.
     */
    companion object {

        const val OFFLINE_DOWNLOAD_SUC = "offline_package_download_success"
        const val OFFLINE_DOWNLOAD_FAIL = "offline_package_download_failed"
        const val OFFLINE_PATCH_SUC = "offline_package_patch_success"
        const val OFFLINE_PATCH_FAIL = "offline_package_patch_failed"
        const val OFFLINE_USED_SUCCESS_BIZ = "offline_package_used_success"
        const val OFFLINE_USED_FAILED_BIZ = "offline_package_used_failed"
    }
}
