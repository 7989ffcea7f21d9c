/*
 * Sets up and fronts the APM SDK. setup takes effect once for an enabled config: it records the
 * process start, keeps the application and config, starts the activity, crash, ANR and native
 * crash catchers and each enabled feature, marks itself set up, then submits the events
 * addStandByApmSyncDataWrapper kept meanwhile. The other methods hand their work to the platform
 * wrappers, report sender, trace and time-sync helpers.
 */
package com.prinevo.infra.apm

import android.app.Application
import android.os.Build
import android.os.Process
import android.os.SystemClock
import app.apm.record.DepositRecordStore
import app.apm.sender.ApmReportSender
import com.prinevo.infra.apm.apis.APMErrorFilter
import com.prinevo.infra.apm.apis.APMExtBizInfoProvider
import com.prinevo.infra.apm.apis.APMPlatform
import com.prinevo.infra.apm.apis.APMPlatformPostWrapper
import com.prinevo.infra.apm.apis.APMPlatformWrapperManager
import com.prinevo.infra.apm.apis.config.APMConfig
import com.prinevo.infra.apm.apis.config.APMFeatureConfig
import com.prinevo.infra.apm.apis.model.PerformanceEventModel
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.APMPerformanceTrace
import com.prinevo.infra.apm.internal.catcher.activity.ActivityLifecycleCatcher
import com.prinevo.infra.apm.internal.catcher.anr.AnrCatcher
import com.prinevo.infra.apm.internal.catcher.krash.CrashCatcher
import com.prinevo.infra.apm.internal.catcher.krash.NativeCrashCatcher
import com.prinevo.infra.apm.internal.utils.APMComplianceTroubles
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil
import com.prinevo.infra.apm.internal.utils.EventPostUtil
import com.prinevo.infra.apm.internal.utils.LogCat
import com.prinevo.infra.apm.internal.utils.PuPuTimeSyncController
import okhttp3.Response
import sync.ApmSyncDataManager
import sync.ApmSyncDataWrapper
import xcrash.XCrash

/**
 * The APM SDK's face: setup with a config and features, then errors, performance traces and the
 * catchers' records go to the store and on to the report server. Events posted before setup wait
 * in a stand-by list and are submitted by setup.
 */
object APM {

    @JvmField
    var mainConfig: APMConfig = APMConfig()

    /**
     * Set only by setup; reading it earlier throws UninitializedPropertyAccessException.
     */
    @JvmStatic
    lateinit var application: Application
        private set

    /**
     * Volatile so any thread sees it; it turns true only after every catcher and enabled feature
     * has been started.
     */
    @Volatile
    private var setup = false

    private var errorFilter: APMErrorFilter? = null

    private val standByList = ArrayList<ApmSyncDataWrapper>()

    @JvmStatic
    fun isSetup(): Boolean = setup

    @JvmStatic
    fun setup(app: Application, config: APMConfig, vararg features: APMFeatureConfig) {
        // A disabled config returns without setting anything, so a later call with an enabled
        // config can still set up; any call after a successful setup does nothing.
        if (setup || !config.enable) return
        // The process's start, in both clocks (before API 24 the process gives no start: setup's time)
        config.appRunStartElapsedRealtime =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Process.getStartElapsedRealtime() else SystemClock.elapsedRealtime()
        // Wall-clock start is now minus the elapsed time since start: at now 1,000,000 ms with
        // 3,000 ms elapsed since start, it is 997,000.
        config.appRunStartTime = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - config.appRunStartElapsedRealtime)
        application = app
        mainConfig = config
        LogCat.openLog(config.isDebug)
        // Reports are sent through DepositRecordStore, passed in as the sender's HTTP client.
        ApmReportSender.getInstance().setHttpClient(DepositRecordStore.INSTANCE)
        ActivityLifecycleCatcher.init(app)
        CrashCatcher.init(app)
        // xCrash gets the ANR and native crash catchers with its own Java crash handler disabled;
        // a throw here is logged and setup goes on.
        try {
            XCrash.init(app, NativeCrashCatcher.initialize(AnrCatcher.initialize(app, XCrash.InitParameters().disableJavaCrashHandler())))
        } catch (e: Throwable) {
            ApmInternalUtil.logE("APM xCrash init failed: $e")
        }
        features.forEach {
            if (it.enable) {
                // A feature that throws is logged and skipped; later features still run.
                try {
                    it.config(app)
                } catch (e: Throwable) {
                    ApmInternalUtil.logE("APM feature ${it.javaClass.simpleName} config failed: $e")
                }
            }
        }
        setup = true
        EventPostUtil.preSaveLaunchInfoForCrash()
        // Copied and cleared under the lock, then submitted outside it in the order they were
        // added.
        val waiting = synchronized(standByList) { ArrayList(standByList).also { standByList.clear() } }
        waiting.forEach { ApmSyncDataManager.instance().submit(it, true) }
    }

    /** Keeps an event posted before setup; returns how many wait. */
    @JvmStatic
    fun addStandByApmSyncDataWrapper(wrapper: ApmSyncDataWrapper): Int = synchronized(standByList) {
        // Returns the count after adding, so the first kept event returns 1.
        standByList.add(wrapper)
        standByList.size
    }

    @JvmStatic
    fun getErrorFilter(): APMErrorFilter? = errorFilter

    @JvmStatic
    fun setErrorFilter(filter: APMErrorFilter?) {
        errorFilter = filter
    }

    @JvmStatic
    @JvmOverloads
    fun postError(
        tag: String,
        name: String? = null,
        subName: String? = null,
        desc: String? = null,
        value: String? = null,
        throwable: Throwable? = null
    ) {
        APMPlatformWrapperManager.defaultWrapper.postError(tag, name, subName, desc, value, throwable)
    }

    @JvmStatic
    fun from(platform: APMPlatform): APMPlatformPostWrapper = APMPlatformWrapperManager.getPlatformWrapper(platform)

    /** Sends every stored record now. */
    @JvmStatic
    fun sendAll() {
        ApmReportSender.getInstance().trigger()
    }

    @JvmStatic
    fun setExtBizInfoProvider(provider: APMExtBizInfoProvider?) {
        // Only the DEFAULT event type gets the provider.
        APMEventType.DEFAULT.applyAPMEventExtBizInfoProvider(provider)
    }

    @JvmStatic
    fun setAcceptPrivacy(accept: Boolean) {
        APMComplianceTroubles.INSTANCE.setAccept(accept)
    }

    @JvmStatic
    @JvmOverloads
    fun performanceTraceBegin(model: PerformanceEventModel?, traceKey: String? = null): String? =
        APMPerformanceTrace.beginTrace(model, traceKey)

    @JvmStatic
    fun performanceTraceEnd(traceKey: String?) {
        APMPerformanceTrace.endTrace(traceKey)
    }

    @JvmStatic
    fun tryPickServerTime(response: Response?): Boolean = PuPuTimeSyncController.tryPickServerTime(response)

    /** Errors named by three levels: category, action and detail under a tag. */
    object Error {
        @JvmStatic
        fun postType123(tag: String, category: String?, action: String?, detail: String?, msg: String?, e: Throwable?) {
            // The three levels become postError's name, subName and desc, and msg becomes its
            // value.
            postError(tag, category, action, detail, msg, e)
        }
    }
}
