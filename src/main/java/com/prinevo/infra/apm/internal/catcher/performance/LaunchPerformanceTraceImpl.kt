/*
 * Measures app launch phases through APMPerformanceTrace, pairing each begin call with its end by
 * a key of the form application/LaunchTime/<action>. All phases, custom ones included, carry one
 * trace ID, so they can be grouped as a single launch. The fixed-phase end methods return the
 * Runnable from endTraceAction instead of running it, which leaves the caller to choose when the
 * end is recorded. Only endCustomTrace runs its end action at once. Each end looks up its trace by
 * the same key that the matching begin used.
 */
package com.prinevo.infra.apm.internal.catcher.performance

import com.prinevo.infra.apm.apis.LaunchPerformanceTrace
import com.prinevo.infra.apm.apis.model.PerformanceEventModel
import com.prinevo.infra.apm.internal.APMPerformanceTrace

internal object LaunchPerformanceTraceImpl : LaunchPerformanceTrace {

    private const val TRACE_KEY_LAUNCH_APP_CREATE = "application/LaunchTime/Pre-Main"
    private const val TRACE_KEY_LAUNCH_COMPONENTS_INIT = "application/LaunchTime/ModuleSetup-All"
    private const val TRACE_KEY_LAUNCH_FIRST_PAGE_INTERACTIVE = "application/LaunchTime/FirstCanOperate-MainPage"
    private const val TRACE_KEY_LAUNCH_SPLASH_PAGE_RENDER = "application/LaunchTime/FirstRender"

    /**
     * Generated once, when this object is initialized, so every phase and custom trace in the
     * process shares it.
     */
    private val mTraceId = PerformanceEventModel.generateTraceId()

    override fun beginTraceAppCreate() {
        APMPerformanceTrace.beginTrace(
            PerformanceEventModel(
                "application", "LaunchTime", "Pre-Main",
                traceId = mTraceId
            ), TRACE_KEY_LAUNCH_APP_CREATE
        )
    }

    override fun beginTraceComponentsInit() {
        APMPerformanceTrace.beginTrace(
            PerformanceEventModel(
                "application", "LaunchTime", "ModuleSetup-All",
                traceId = mTraceId
            ), TRACE_KEY_LAUNCH_COMPONENTS_INIT
        )
    }

    override fun beginTraceFirstPageInteractive() {
        APMPerformanceTrace.beginTrace(
            PerformanceEventModel(
                "application", "LaunchTime", "FirstCanOperate-MainPage",
                traceId = mTraceId
            ), TRACE_KEY_LAUNCH_FIRST_PAGE_INTERACTIVE
        )
    }

    override fun beginTraceSplashPageRender() {
        APMPerformanceTrace.beginTrace(
            PerformanceEventModel(
                "application", "LaunchTime", "FirstRender",
                traceId = mTraceId
            ), TRACE_KEY_LAUNCH_SPLASH_PAGE_RENDER
        )
    }

    override fun endTraceAppCreateAction(): Runnable? {
        return APMPerformanceTrace.endTraceAction(TRACE_KEY_LAUNCH_APP_CREATE)
    }

    override fun endTraceComponentsInitAction(): Runnable? {
        return APMPerformanceTrace.endTraceAction(TRACE_KEY_LAUNCH_COMPONENTS_INIT)
    }

    override fun endTraceFirstPageInteractiveAction(): Runnable? {
        return APMPerformanceTrace.endTraceAction(TRACE_KEY_LAUNCH_FIRST_PAGE_INTERACTIVE)
    }

    override fun endTraceSplashPageRenderAction(): Runnable? {
        return APMPerformanceTrace.endTraceAction(TRACE_KEY_LAUNCH_SPLASH_PAGE_RENDER)
    }

    /**
     * Custom keys use the same format as the fixed constants, so beginCustomTrace("Pre-Main")
     * produces application/LaunchTime/Pre-Main, the app-create key.
     */
    private fun getCustomTraceKey(custom: String): String {
        return "application/LaunchTime/$custom"
    }

    override fun beginCustomTrace(customAction: String) {
        APMPerformanceTrace.beginTrace(
            PerformanceEventModel(
                "application", "LaunchTime", customAction,
                traceId = mTraceId
            ), getCustomTraceKey(customAction)
        )
    }

    override fun endCustomTrace(customAction: String) {
        // The end action runs immediately, and ?.run() does nothing when endTraceAction returns
        // null.
        APMPerformanceTrace.endTraceAction(getCustomTraceKey(customAction))?.run()
    }
}
