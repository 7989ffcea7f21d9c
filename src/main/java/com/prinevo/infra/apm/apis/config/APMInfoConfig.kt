/*
 * Process-wide holder of the device, user, build, network and store values attached to metrics,
 * plus an optional supplier of React Native data.
 */
package com.prinevo.infra.apm.apis.config

import com.prinevo.infra.apm.apis.model.APMReactNativeInfo

/**
 * APP关联指标数据的配置
 *
 */
object APMInfoConfig {
    var deviceId: String? = null
    var userId: String? = null
    var channel: String? = null
    var unifiedVerCode: String? = null
    var patchTinkerId: String? = null
    var baseTinkerId: String? = null
    var msaOAID: String? = null
    var uiLaunchConfig: String = ""
    var netType: String? = null
    var netOperatorName: String? = null
    var storeId: String? = null
    var placeId: String? = null
    var placeZip: String? = null
    var buildOp: String? = null

    // React Native的数据
    var rnInfoCreator: (() -> APMReactNativeInfo?)? = null

    /**
     * Invokes the creator on every call, so nothing is cached; returns null when no creator is set
     * or the creator itself returns null.
     */
    fun getRnInfo(): APMReactNativeInfo? {
        return rnInfoCreator?.invoke()
    }
}
