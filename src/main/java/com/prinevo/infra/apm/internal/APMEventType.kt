/*
 * Maps each integer APM event code to a short description, a reporting event name and the Gson
 * reflection type used to read an `ApmRequestPack` carrying that event's context model. `getEnum`
 * turns a raw code into a constant, falling back to `DEFAULT` for unknown codes. `getReqType`
 * builds the generic type on demand from each constant's lambda. Each constant also holds a
 * mutable extra-business-info provider, shared process-wide because enum constants are singletons.
 */
package com.prinevo.infra.apm.internal

import com.google.gson.reflect.TypeToken
import com.prinevo.infra.apm.apis.APMExtBizInfoProvider
import com.prinevo.infra.apm.apis.model.ApmImageTrace
import com.prinevo.infra.apm.apis.model.PerformanceEventModel
import com.prinevo.infra.apm.internal.data.model.ApmV2BlockInfo
import com.prinevo.infra.apm.internal.data.model.ApmV2OOMInfo
import com.prinevo.infra.apm.internal.data.model.context.ApmV2ANR
import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext
import com.prinevo.infra.apm.internal.data.model.context.ApmV2CrashJava
import com.prinevo.infra.apm.internal.data.model.context.ApmV2CrashNative
import com.prinevo.infra.apm.internal.data.model.context.ApmV2Error
import com.prinevo.infra.apm.internal.data.model.context.ApmV2Matrix
import com.prinevo.infra.apm.internal.data.model.context.ApmV2NetTrace
import com.prinevo.infra.apm.internal.data.model.context.ApmV2OfflinePackageContext
import com.prinevo.infra.apm.internal.data.model.context.ApmV2PageWhiteCheckContext
import com.prinevo.infra.apm.internal.data.model.context.ApmV2SamplingForegroundActive
import com.prinevo.infra.apm.internal.data.model.context.ApmV2SamplingProcessActive
import com.prinevo.infra.apm.internal.data.model.context.ApmV2StartEvent
import request.ApmRequestPack
import java.lang.reflect.Type

/**
 * `type` is the unique key across constants, while `what` is not: several constants share one
 * reporting event name.
 */
enum class APMEventType(
        val type: Int,
        val desc: String,
        val what: String,
        private val typeCreator: () -> Type
) {
    /**
     * Java 崩溃
     */
    CRASH(1, "crash", "client_apm_crash_event", { object : TypeToken<ApmRequestPack<ApmV2CrashJava>>() {}.type }),

    ERROR(2, "error", "client_apm_error_event", { object : TypeToken<ApmRequestPack<ApmV2Error>>() {}.type }),
    /**
     * app启动事件
     */
    LAUNCH(3, "launch", "client_apm_start_event", { object : TypeToken<ApmRequestPack<ApmV2StartEvent>>() {}.type }),
    /**
     * 性能监控
     */
    PERFORMANCE(4, "performance", "client_apm_perf_event", { object : TypeToken<ApmRequestPack<PerformanceEventModel>>() {}.type }),

    /**
     * Shares its `what` with `CRASH`, so only `type` and the context model tell Java and native
     * crashes apart.
     */
    NATIVE_CRASH(5, "native-crash", "client_apm_crash_event", { object : TypeToken<ApmRequestPack<ApmV2CrashNative>>() {}.type }),

    /**
     * anr
     */
    ANR(6, "anr", "client_apm_anr_event", { object : TypeToken<ApmRequestPack<ApmV2ANR>>() {}.type }),

    /**
     * 网络监控
     */
    NET_TRACE(7, "net_trace", "network_performance", { object : TypeToken<ApmRequestPack<ApmV2NetTrace>>() {}.type }),

    /**
     * Unlike its neighbours, its context model comes from the public apis model package.
     */
    IMAGE_TRACE(8, "image_trace", "picture_download_performance", { object : TypeToken<ApmRequestPack<ApmImageTrace>>() {}.type }),

    /**
     * 界面卡顿
     */
    MATRIX_BLOCK(9, "matrix_block", "client_apm_matrix_event", { object :TypeToken<ApmRequestPack<ApmV2Matrix<ApmV2BlockInfo>>>() {}.type }),

    /**
     * Four constants report under this same sampling event name and differ only in code and
     * context model.
     */
    SAMPLING_PROCESS_ACTIVE(10, "sampling_process_active", "client_apm_sampling_event", { object :TypeToken<ApmRequestPack<ApmV2SamplingProcessActive>>() {}.type }),

    SAMPLING_FOREGROUND_ACTIVE(11, "sampling_foreground_active", "client_apm_sampling_event", { object :TypeToken<ApmRequestPack<ApmV2SamplingForegroundActive>>() {}.type }),

    /**
     * The anonymous `TypeToken` subclass keeps the nested generic argument, so this type differs
     * from `MATRIX_BLOCK`'s only by `ApmV2OOMInfo`.
     */
    MATRIX_OOM(12, "matrix_oom", "client_apm_matrix_event", { object :TypeToken<ApmRequestPack<ApmV2Matrix<ApmV2OOMInfo>>>() {}.type }),

    PAGE_WHITE_CHECK(13, "page_sampling_white_checker", "client_apm_sampling_event", { object :TypeToken<ApmRequestPack<ApmV2PageWhiteCheckContext>>() {}.type }),

    OFFLINE_PACKAGE_EVENT(14, "offline_package_event", "client_apm_sampling_event", { object :TypeToken<ApmRequestPack<ApmV2OfflinePackageContext>>() {}.type }),

    /**
     * Fallback for unmatched codes, with an empty `what` and the base context model.
     */
    DEFAULT(0, "未知", "", { object : TypeToken<ApmRequestPack<ApmV2BaseContext>>() {}.type })
    ;

    /**
     * Public and unsynchronized, and set per constant, so whichever writer runs last wins for
     * every user of that event type.
     */
    var provider: APMExtBizInfoProvider? = null

    internal fun applyAPMEventExtBizInfoProvider(provider: APMExtBizInfoProvider?) {
        this.provider = provider
    }

    /**
     * Runs the lambda on every call, creating a fresh `TypeToken` each time rather than caching
     * the result.
     */
    fun getReqType(): Type {
        return typeCreator()
    }


    companion object {
        /**
         * Linear scan where the first match wins, e.g. `getEnum(5)` gives `NATIVE_CRASH` and
         * `getEnum(99)` gives `DEFAULT`.
         */
        fun getEnum(type: Int): APMEventType {
            values().forEach {
                if (it.type == type) return it
            }
            return DEFAULT
        }
    }
}
