/*
 * Describes one performance measurement serialized by Gson on top of the ApmV2BaseContext fields.
 * perf_target holds a "subtype-pageName-traceId" string rebuilt whenever any of those three is
 * assigned, and the init block completes construction by supplying a random traceId when none is
 * given.
 */
package com.prinevo.infra.apm.apis.model

import android.os.SystemClock
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class PerformanceEventModel(
    /**
     * application/WebView
     */
    source: String,
    /**
     * LaunchTime/PageTime
     */
    type: String,
    /*
     *event name
     */
    subtype: String,
    pageName: String? = null,
    traceId: String? = null,
) : ApmV2BaseContext() {

    @SerializedName("perf_tag")
    var source: String? = source

    @SerializedName("perf_key")
    var type: String? = type

    // WebView sources always report an empty target
    @SerializedName("perf_target")
    var target: String? = null
        /**
         * The when checks source at the moment of assignment, so changing source later leaves an
         * already stored target untouched.
         */
        private set(value) {
            field = when (source) {
                SOURCE_WEB_VIEW -> ""
                else -> value
            }
        }

    /**
     * These three are folded into target; Gson skips them only when configured to honor Expose
     * annotations.
     */
    @Expose(deserialize = false, serialize = false)
    @SerializedName("page_name")
    var pageName: String? = pageName
        set(value) {
            field = value
            // Templates print null as "null", so subtype "Load", pageName null and traceId "abc"
            // give "Load-null-abc".
            target = "$subtype-$pageName-$traceId"
        }
    @Expose(deserialize = false, serialize = false)
    @SerializedName("action")
    var subtype: String? = subtype
        set(value) {
            field = value
            target = "$value-$pageName-$traceId"
        }

    @Expose(deserialize = false, serialize = false)
    @SerializedName("trace_id")
    var traceId: String? = null
        set(value) {
            field = value
            target = "$subtype-$pageName-$value"
        }

    @SerializedName("perf_value_long")
    var value: Int? = null

    @SerializedName("web_load_info")
    var webLoadInfo: APMWebLoadInfo? = null


    /**
     * The counter is shared by all instances, so each call gets a fresh suffix, e.g.
     * "application/PageTime/Load/Home/1" on the first call.
     */
    fun generateTraceKey(): String {
        return "$source/$type/$subtype/$pageName/${mTraceKeyId.incrementAndGet()}"
    }

    override fun toString(): String {
        return "PerformanceEventModel(source=$source, type=$type, target=$target, value=$value, webLoadInfo=$webLoadInfo)"
    }

    companion object {

        @JvmStatic
        internal val mTraceKeyId = AtomicInteger(0)
        const val TYPE_LAUNCH = "LaunchTime"
        const val TYPE_PAGE = "PageTime"

        const val SOURCE_APP = "application"
        const val SOURCE_WEB_VIEW = "WebView"

        //launch - page name
        const val LAUNCH_SUBTYPE_APP_CREATE = "Pre-Main"
        const val LAUNCH_SUBTYPE_COMPONENTS_INIT = "ModuleSetup-All"
        const val LAUNCH_SUBTYPE_SPLASH_PAGE_RENDER = "FirstRender"
        const val LAUNCH_SUBTYPE_FIRST_PAGE_INTERACTIVE = "FirstCanOperate-MainPage"


        //page -pageName
        const val PAGE_SUBTYPE_TOTAL = "Total"
        const val PAGE_SUBTYPE_LOAD = "Load"
        const val PAGE_SUBTYPE_NET_REQUEST = "NetRequest"
        const val PAGE_SUBTYPE_RENDER = "Render"

        @JvmStatic
        fun generateTraceId(): String {
            return try {
                // Keeps 16 of the UUID's 32 hex digits, falling back to milliseconds since boot on
                // any failure.
                UUID.randomUUID().toString().replace("-", "").substring(0, 16)
            } catch (e: Throwable) {
                SystemClock.elapsedRealtime().toString()
            }
        }

    }

    init {
        // Initializers bypass setters, so this setter call first computes target; a constructor
        // traceId takes effect only here.
        this.traceId = traceId ?: generateTraceId()
        target = "${this.subtype}-${this.pageName}-${this.traceId}"
    }
}
