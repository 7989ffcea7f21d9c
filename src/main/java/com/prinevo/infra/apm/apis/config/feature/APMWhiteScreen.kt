/*
 * Settings for white-screen detection and the page lifecycle entry points that feed it. config
 * hands this whole object to WhiteScreenCatcher, so crops, delays, page sets and the main-color
 * percentage should be set before config is called. Apps report page changes through
 * whiteScreenAPI, which forwards each call unchanged to the matching WhiteScreenCatcher method.
 */
package com.prinevo.infra.apm.apis.config.feature

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import com.prinevo.infra.apm.apis.config.APMFeatureConfig
import com.prinevo.infra.apm.internal.catcher.page.sampling.WhiteScreenCatcher
import com.blankj.utilcode.util.SizeUtils

class APMWhiteScreen : APMFeatureConfig() {
    companion object {
        private const val MAIN_COLOR_PERCENTAGE_DEFAULT = 99 // 主色调占比
        private const val DELAY_RECHECK_MILLIS_DEFAULT = 4000L
        private const val INTER_PAGE_DELAY_CHECK_MILLIS_DEFAULT = 3000L
    }

    /**
     * [WhiteScreenCatcher.initialize]
     */
    var cropTop: Int = SizeUtils.dp2px(50f) // 截图区域顶部裁切的高度
    var cropBottom: Int = SizeUtils.dp2px(50f) // 截图区域底部裁切的高度，减少底部navigation bar的影响
    var autoChecker: Boolean = true
    var interPageDelayCheckMillis: Long = INTER_PAGE_DELAY_CHECK_MILLIS_DEFAULT
    var recheckDelayMillis: Long = DELAY_RECHECK_MILLIS_DEFAULT // 探测到白屏，自动collect前，加delay防止误判
    /**
     * Optional source of the screenshot bitmap; null until the app assigns one.
     */
    var screenProvider: (() -> Bitmap?)? = null
    /**
     * Both sets start empty and are mutable, so pages can be added directly before config runs.
     */
    var allowCheckPageSet = HashSet<String>()  // 需要检测的路由/页面地址列表, pageName
    var disallowCheckPageSet = HashSet<String>()  // 不需要检测的路由/页面地址列表, pageName
    /**
     * A whole-number percentage, 99 by default.
     */
    var mainColorPercentage = MAIN_COLOR_PERCENTAGE_DEFAULT // 主色调占比
    var isOnlyCheckAllowPage = true // 只检测白名单路由页面

    override fun config(application: Application) {
        WhiteScreenCatcher.initialize(application, this)
    }

    // 页面路由/Activity回调函数
    val whiteScreenAPI: WhiteScreenHandle = object : WhiteScreenHandle {
        // The page name is given only at creation; every later call identifies the page by pageId
        // alone, so the same id must be used throughout.
        override fun handlePageCreate(pageName: String, pageId: String, activity: Activity) {
            WhiteScreenCatcher.handlePageCreate(pageName, pageId, activity)
        }

        override fun handlePageStart(pageId: String) {
            WhiteScreenCatcher.handlePageStart(pageId)
        }

        override fun handlePageActive(pageId: String) {
            WhiteScreenCatcher.handlePageActive(pageId)
        }

        override fun handlePageInActive(pageId: String) {
            WhiteScreenCatcher.handlePageInActive(pageId)
        }

        override fun handlePageStop(pageId: String) {
            WhiteScreenCatcher.handlePageStop(pageId)
        }

        override fun handlePageDestroy(pageId: String) {
            WhiteScreenCatcher.handlePageDestroy(pageId)
        }
    }

    /**
     * The lifecycle callbacks an app calls as pages move through create, start, active, inactive,
     * stop and destroy.
     */
    interface WhiteScreenHandle {
        fun handlePageCreate(pageName: String, pageId: String, activity: Activity)
        fun handlePageStart(pageId: String)
        fun handlePageActive(pageId: String)
        fun handlePageInActive(pageId: String)
        fun handlePageStop(pageId: String)
        fun handlePageDestroy(pageId: String)
    }
}
