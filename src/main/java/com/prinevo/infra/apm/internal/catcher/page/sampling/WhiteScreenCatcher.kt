/*
 * Detects blank pages: it snapshots an activity's content, measures how much of it is one main
 * color, and reports a sample when a page is entered, when it is rechecked and when it is left.
 * Page lifecycle callbacks keep one PageWhiteCheckInfo per pageId in checkPageCache. The first
 * activation schedules an entry check through WhiteScreenCatcherHandler, a high score there
 * schedules a recheck, and deactivation may trigger a leave check. Each snapshot comes from the
 * configured screenProvider, from view.draw, or from PixelCopy with a draw fallback, and the
 * result returns as a message on a main-looper Handler. initialize must run before any page is
 * tracked.
 */
package com.prinevo.infra.apm.internal.catcher.page.sampling

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.Window

import androidx.annotation.MainThread
import androidx.annotation.RequiresApi

import com.prinevo.infra.apm.apis.APMWebViewInfoGetter
import com.prinevo.infra.apm.apis.config.feature.APMWhiteScreen
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.enums.ApmPageWhiteCheckTimingType
import com.prinevo.infra.apm.internal.data.model.info.sub.PageWhiteCheckInfo
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2PageSamplingPackProvider
import com.prinevo.infra.apm.internal.utils.APMCoroutineUtil
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil
import com.prinevo.infra.apm.internal.utils.JsonUtil
import com.prinevo.infra.apm.internal.utils.ViewTreeUtil

import app.device2.ModuleRegistry

import app.apm.record.DepositRecordStore

import size.SizeUtil

import java.lang.ref.WeakReference

import kotlin.math.max

internal object WhiteScreenCatcher : APMWhiteScreen.WhiteScreenHandle {
    /**
     * Lower bound for the recheck delay, so a recheck that is already overdue still waits this
     * long.
     */
    private const val MIN_RECHECK_DELAY_MILLIS = 1_000L // 最小的二次检测时间间隔
    /**
     * Message codes for the snapshot Handler: WHAT_CHECK carries the scaled bitmap in obj, and
     * WHAT_CHECK_ERROR_UNKNOWN makes the callback receive nulls.
     */
    private const val WHAT_CHECK = 0
    private const val WHAT_CHECK_ERROR_UNKNOWN = -1
    private const val MAX_VIEW_CHECK_DEEP = 5
    /**
     * Depth limit passed to ViewTreeUtil.convertToString when describing the checked view tree.
     */
    private const val MAX_PAGE_VIEW_LEVEL = 10

    /**
     * Holds defaults until initialize replaces it, and it is replaced at most once.
     */
    var config: APMWhiteScreen = APMWhiteScreen()
        private set
    /**
     * Set only when autoChecker is off; while it is non-null, every snapshot is taken from this
     * provider instead of from the view.
     */
    private var screenProvider: (() -> Bitmap?)? = null

    @Volatile
    private var initialized = false
    internal val activityListener = WhiteScreenListener()

    /**
     * Entries are added in handlePageCreate and removed in handlePageDestroy; the map is not
     * synchronized, so all access stays on the main thread.
     */
    private val checkPageCache = LinkedHashMap<String, PageWhiteCheckInfo>() // k:pageId

    /**
     * Only the first call has any effect; later calls are ignored even if they pass a different
     * config.
     */
    fun initialize(app: Application, config: APMWhiteScreen) {
        if (initialized) return
        initialized = true
        this.config = config
        if (config.autoChecker) {
            // Unregistering first keeps the same listener from being registered twice.
            app.unregisterActivityLifecycleCallbacks(activityListener)
            app.registerActivityLifecycleCallbacks(activityListener)
        } else {
            screenProvider = config.screenProvider
        }
    }

    @MainThread
    override fun handlePageCreate(pageName: String, pageId: String, activity: Activity) {
        if (!initialized) return
        // The first page name seen is recorded even if that page is excluded from checking just
        // below.
        if (WhiteScreenStatistics.initPageName.isEmpty()) {
            WhiteScreenStatistics.initPageName = pageName
        }
        if (isDisallowCheckPage(pageName)) return
        log("handlePageCreate--$pageId")
        // A repeated create for the same pageId keeps the original activity and pageInit and is
        // not counted again.
        if (checkPageCache[pageId] == null) {
            WhiteScreenStatistics.checkTotal.pageCount++
            val checkInfo = PageWhiteCheckInfo()
            checkInfo.activityWr = WeakReference(activity)
            checkInfo.pageName = pageName
            checkInfo.pageInit = ModuleRegistry.clock.now()
            checkPageCache[pageId] = checkInfo
        }
    }

    @MainThread
    override fun handlePageStart(pageId: String) {
        val info = checkPageCache[pageId]
        if (info != null) {
            log("handlePageStart--$pageId")
        }
    }

    @MainThread
    override fun handlePageActive(pageId: String) {
        val info = checkPageCache[pageId]
        if (info != null) {
            log("handlePageActive--$pageId")
            // pageActive为0表示首次进入页面,开始进入页面检测
            if (info.pageActive == 0L) {
                info.pageActive = ModuleRegistry.clock.now()
                checkEnterPage(info)
            } else {
                info.pageActive = ModuleRegistry.clock.now() // 页面再次进入时只更新pageActive
            }
        }
    }

    @MainThread
    override fun handlePageStop(pageId: String) {
        val info = checkPageCache[pageId]
        if (info != null) {
            log("handlePageStop--$pageId")
        }
    }

    @MainThread
    override fun handlePageInActive(pageId: String) {
        val info = checkPageCache[pageId]
        if (info != null) {
            log("handlePageInActive--$pageId")
            val now = ModuleRegistry.clock.now()
            // When tryRemoveFirstCheck returns true nothing else happens; otherwise a leave check
            // runs only if tryRemoveRecheck returns true.
            if (WhiteScreenCatcherHandler.tryRemoveFirstCheck(info, now)) {
                log("tryRemoveFirstCheck suc return--$pageId")
            } else {
                val removeRecheckSuc = WhiteScreenCatcherHandler.tryRemoveRecheck(info, now)
                if (removeRecheckSuc) {
                    checkLeavePage(info)
                    log("checkLeavePage--$pageId")
                }
            }
        }
    }

    @MainThread
    override fun handlePageDestroy(pageId: String) {
        val info = checkPageCache[pageId]
        if (info != null) {
            log("handlePageDestroy--$pageId")
            // The entry is dropped from the cache before pending checks are removed, so later
            // lifecycle calls for this pageId do nothing.
            checkPageCache.remove(pageId)
            WhiteScreenCatcherHandler.removeAllCheck(info)
        }
    }

    private fun isDisallowCheckPage(pageName: String): Boolean {
        // In allow-list mode a page is skipped unless it is listed in allowCheckPageSet; otherwise
        // it is skipped only when it is listed in disallowCheckPageSet.
        val res = if (config.isOnlyCheckAllowPage) {
            log("allowCheckPageSet not found --$pageName")
            config.allowCheckPageSet.contains(pageName).not()
        } else {
            log("disallowCheckPageSet found --$pageName")
            config.disallowCheckPageSet.contains(pageName)
        }
        return res
    }

    // 进入页面 / 二次检测 / 离开页面 的通用检测入口
    private fun check(
        info: PageWhiteCheckInfo,
        type: ApmPageWhiteCheckTimingType,
        delayMillis: Long = 0L,
        callBack: (WhitePageCheckResult?) -> Unit
    ) {
        log("start-check-delayMillis=$delayMillis timing:${type.value}")
        // The task runs after delayMillis; it counts the attempt by timing type, then snapshots
        // only if the activity is still reachable and not destroyed, so a dead activity gets no
        // callback and no report.
        WhiteScreenCatcherHandler.pushCheck(info, delayMillis) {
            when (type) {
                ApmPageWhiteCheckTimingType.INTER_PAGE -> {
                    WhiteScreenStatistics.checkTotal.interPageCount++
                }
                ApmPageWhiteCheckTimingType.RECHECK -> {
                    WhiteScreenStatistics.checkTotal.recheckCount++
                }
                ApmPageWhiteCheckTimingType.LEAVE_PAGE -> {
                    WhiteScreenStatistics.checkTotal.leavePageCount++
                }
                else -> {
                }
            }
            val activity = info.activityWr?.get()
            if (activity != null && !activity.isDestroyed) {
                getScreenSnapshot(activity, type) { bitmap, webPageCheck ->
                    if (bitmap != null) {
                        // The percentage is set only when a bitmap arrived; on failure
                        // webPageCheck is null and callers report 0.
                        webPageCheck?.percentage =
                            WhiteScreenHelper.getPercentageOfMainColor(bitmap)
                        // The small snapshot is used only for this measurement, so it is recycled
                        // here.
                        if (!bitmap.isRecycled) {
                            bitmap.recycle()
                        }
                    }
                    log("page=$info percentage=${webPageCheck?.percentage}")
                    // Pending checks for this page are cleared once a snapshot result arrives.
                    WhiteScreenCatcherHandler.removeAllCheck(info)
                    callBack(webPageCheck)
                }
            }
        }
    }

    /**
     * 进入页面检测
     */
    private fun checkEnterPage(info: PageWhiteCheckInfo) {
        log("delay-checkEnterPage=${info.pageName}")
        val type = ApmPageWhiteCheckTimingType.INTER_PAGE
        // The entry sample is reported first, and a recheck follows only when the score reaches
        // the threshold; for example, 95 against a mainColorPercentage of 90 schedules a recheck.
        check(info, type, config.interPageDelayCheckMillis) {
            val percentage = it?.percentage ?: 0
            reportPageSampling(
                info,
                percentage,
                type,
                it?.viewStruct,
                it?.webUrl,
                it?.isX5WebView
            )
            log("checkEnterPage percentage--$percentage page:${info.pageName}")
            log("mainColorPercentage--${config.mainColorPercentage}")
            if ((percentage >= config.mainColorPercentage)) {// 检测到白色 二次判定
                recheck(info)
            }
        }
    }

    /**
     * 二次检测
     */
    private fun recheck(info: PageWhiteCheckInfo) {
        log("delay-recheck=${info.pageName}")
        // The recheck aims at interPageDelayCheckMillis plus recheckDelayMillis after pageInit:
        // with 1000 and 3000 and 2500 ms elapsed, the delay is 1500; with 4500 ms elapsed it is
        // -500, which is raised to 1000.
        val realDelay = (ModuleRegistry.clock.now() - info.pageInit)
        val delayMillis =
            config.interPageDelayCheckMillis + config.recheckDelayMillis - realDelay
        val type = ApmPageWhiteCheckTimingType.RECHECK
        check(info, type, max(delayMillis, MIN_RECHECK_DELAY_MILLIS)) {
            log("recheck percentage--${it?.percentage ?: 0} page:${info.pageName}")
            reportPageSampling(
                info,
                it?.percentage ?: 0,
                type,
                it?.viewStruct,
                it?.webUrl,
                it?.isX5WebView
            )
        }
    }

    /**
     * 离开检测
     */
    private fun checkLeavePage(info: PageWhiteCheckInfo) {
        log("start-checkLeavePage=${info.pageName}")
        val type = ApmPageWhiteCheckTimingType.LEAVE_PAGE
        check(info, type) {
            // Clearing the reference means any later check on this info finds no activity and
            // takes no snapshot.
            info.activityWr = null
            val percentage = it?.percentage ?: 0
            log("checkLeavePage percentage--$percentage page:${info.pageName}")
            reportPageSampling(
                info,
                percentage,
                type,
                it?.viewStruct,
                it?.webUrl,
                it?.isX5WebView
            )
        }
    }

    /**
     * Packs one sample record; the view structure is kept and the white-page counters are raised
     * only when percentage reaches mainColorPercentage, and an INTER_PAGE hit also raises
     * pageCount.
     */
    private fun reportPageSampling(
        info: PageWhiteCheckInfo,
        percentage: Int,
        type: ApmPageWhiteCheckTimingType,
        viewInfo: String?,
        webUrl: String?,
        isX5WebView: Boolean?
    ) {
        // A null page name is reported as an empty string.
        val page = info.pageName ?: ""
        val pageInit = info.pageInit
        val pageActive = info.pageActive
        val viewStruct = if (percentage >= config.mainColorPercentage) {
            when (type) {
                ApmPageWhiteCheckTimingType.INTER_PAGE -> {
                    WhiteScreenStatistics.whitePageTotal.pageCount++
                    WhiteScreenStatistics.whitePageTotal.interPageCount++
                }
                ApmPageWhiteCheckTimingType.RECHECK -> {
                    WhiteScreenStatistics.whitePageTotal.recheckCount++
                }
                ApmPageWhiteCheckTimingType.LEAVE_PAGE -> {
                    WhiteScreenStatistics.whitePageTotal.leavePageCount++
                }
                else -> {
                }
            }
            viewInfo
        } else {
            null
        }

        // The record is built and sent on the IO dispatcher from values captured above, so later
        // changes to info do not affect it.
        APMCoroutineUtil.dispatchToIO {
            val data = APMDepositRecordCreator.createDepositRecord(
                ApmV2PageSamplingPackProvider.create(
                    page,
                    pageInit,
                    pageActive,
                    percentage,
                    type,
                    viewStruct,
                    webUrl,
                    isX5WebView
                ).pack(),
                APMEventType.PAGE_WHITE_CHECK.type
            )
            log(JsonUtil.toJson(data))
            DepositRecordStore.send(data)
        }
    }

    /**
     * Crops the provider's bitmap to the content rect and scales it; for example, a 1080x2000
     * content rect at scale 0.1 gives a 108x200 bitmap.
     */
    private fun drawBitmap2Bitmap(
        scaleFactor: Float,
        timing: ApmPageWhiteCheckTimingType,
        handler: Handler
    ) {
        runCatching {
            val bitmap = screenProvider?.invoke()
            if (bitmap != null) {
                val contentRect = WhiteScreenHelper.getContentRect(bitmap.width, bitmap.height)
                val w = (contentRect.width() * scaleFactor).toInt()
                val h = (contentRect.height() * scaleFactor).toInt()
                // RGB_565 uses two bytes per pixel, which is enough for a color share.
                val colorLevel = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
                val canvas = Canvas(colorLevel)
                canvas.scale(scaleFactor, scaleFactor)
                // Drawing at -top moves the content rect's top edge to row 0; the left edge is not
                // offset.
                canvas.drawBitmap(bitmap, 0f, -contentRect.top.toFloat(), null)
                val message = Message.obtain()
                message.what = WHAT_CHECK
                message.obj = colorLevel
                handler.sendMessage(message)
            } else {
                // A null provider bitmap is reported to the handler as an error instead of as a
                // snapshot.
                handler.sendEmptyMessage(WHAT_CHECK_ERROR_UNKNOWN)
            }
        }.onFailure {
            log("drawBitmap2Bitmap", it)
            APMWhiteScreenErrorApmUtil.post(
                "drawBitmap2Bitmap---${it.localizedMessage}",
                null,
                "timing = ${timing.value}",
                it
            )
            // Failures are posted as errors and converted into the error message, so the callback
            // still runs with nulls.
            handler.sendEmptyMessage(WHAT_CHECK_ERROR_UNKNOWN)
        }
    }

    private fun drawView2Bitmap(
        scaleFactor: Float,
        view: View,
        timing: ApmPageWhiteCheckTimingType,
        handler: Handler
    ) {
        runCatching {
            val contentRect = WhiteScreenHelper.getContentRect(view)
            val w = (contentRect.width() * scaleFactor).toInt()
            val h = (contentRect.height() * scaleFactor).toInt()
            val colorLevel = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            val canvas = Canvas(colorLevel)
            canvas.scale(scaleFactor, scaleFactor)
            // The translation is applied after scaling, so it works in view coordinates and places
            // the content rect's top at the bitmap origin.
            canvas.translate(0F, -contentRect.top.toFloat())
            view.draw(canvas)
            val message = Message.obtain()
            message.what = WHAT_CHECK
            message.obj = colorLevel
            handler.sendMessage(message)
        }.onFailure {
            log("drawView2BitmapError", it)
            APMWhiteScreenErrorApmUtil.post(
                "drawView2BitmapError---${it.localizedMessage}",
                null,
                "timing = ${timing.value}",
                it
            )
            handler.sendEmptyMessage(WHAT_CHECK_ERROR_UNKNOWN)
        }
    }

    /**
     * 使用前提是Android 26+
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun drawView2BitmapByCopy(
        window: Window,
        scaleFactor: Float,
        view: View,
        timing: ApmPageWhiteCheckTimingType,
        handler: Handler
    ) {
        // PixelCopy fills the scaled bitmap from contentRect, and its result callback runs on the
        // main-looper handler; any non-success result or any exception falls back to
        // drawView2Bitmap.
        runCatching {
            val contentRect = WhiteScreenHelper.getContentRect(view)
            val w = (contentRect.width() * scaleFactor).toInt()
            val h = (contentRect.height() * scaleFactor).toInt()
            val colorLevel = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            fun surfaceViewReflex() {
                // A SurfaceView is copied from its own surface, while other views are copied from
                // the window.
                PixelCopy.request(view as SurfaceView, contentRect, colorLevel, {
                    if (it == PixelCopy.SUCCESS) {
                        val message = Message.obtain()
                        message.what = WHAT_CHECK
                        message.obj = colorLevel
                        handler.sendMessage(message)
                    } else {
                        log("pixelCopyError,res:$it")
                        drawView2Bitmap(scaleFactor, view, timing, handler)
                    }
                }, handler)
            }
            fun pixelCopy(window: Window) {
                PixelCopy.request(window, contentRect, colorLevel, {
                    if (it == PixelCopy.SUCCESS) {
                        val message = Message.obtain()
                        message.what = WHAT_CHECK
                        message.obj = colorLevel
                        handler.sendMessage(message)
                    } else {
                        log("pixelCopyError,res:$it")
                        drawView2Bitmap(scaleFactor, view, timing, handler)
                    }
                }, handler)
            }
            if (view is SurfaceView) surfaceViewReflex()
            else pixelCopy(window)
        }.onFailure {
            log("pixelCopyError", it)
            drawView2Bitmap(scaleFactor, view, timing, handler)
        }
    }

    private fun getScreenSnapshot(
        activity: Activity,
        timing: ApmPageWhiteCheckTimingType,
        callBack: (bitmap: Bitmap?, webPageCheck: WhitePageCheckResult?) -> Unit
    ) {
        // The specially found view is checked when findSpecialView returns one; otherwise the
        // whole decor view is checked.
        val decorView = activity.window.decorView
        val checkView = WhiteScreenHelper.findSpecialView(
            decorView,
            decorView.measuredWidth,
            decorView.measuredHeight
        ) ?: decorView
        getScreenSnapshot(activity.window, checkView, timing, callBack)
    }

    private fun getScreenSnapshot(
        window:Window,
        checkView: View,
        timing: ApmPageWhiteCheckTimingType,
        callBack: (bitmap: Bitmap?, webPageCheck: WhitePageCheckResult?) -> Unit
    ) {
        val curPixels = SizeUtil.scaleLevel(checkView.width, checkView.height)
        // Small views are scaled by a fixed 0.1; larger ones are scaled by 108 divided by
        // curPixels, so 2160 gives about 0.05.
        val scaleFactor = if (curPixels < 2000) {
            0.1f
        } else {
            108f / curPixels
        }
        // The handler runs on the main looper, so the callback and the view-tree walk stay on the
        // main thread; returning true marks each message as handled.
        val handler = Handler(Looper.getMainLooper()) {
            log("draw bitmap result suc ? ${it.what == WHAT_CHECK}")
            if (it.what == WHAT_CHECK) {
                val detailViewStruct =
                    ViewTreeUtil.convertToString(checkView, MAX_PAGE_VIEW_LEVEL)
                // URL and X5 fields are filled only when the checked view implements
                // APMWebViewInfoGetter.
                val webView = checkView as? APMWebViewInfoGetter
                val res = WhitePageCheckResult(
                    detailViewStruct,
                    webView?.currentUrl,
                    webView?.isX5WebView
                )
                callBack(it.obj as? Bitmap, res)
                // The bitmap reference is cleared from the message after the callback has used it.
                it.obj = null
            } else {
                callBack(null, null)
            }
            true
        }
        when {
            // The sources are tried in order: the provider when set, then view drawing below API
            // 26, then PixelCopy.
            screenProvider != null -> {
                drawBitmap2Bitmap(scaleFactor, timing, handler)
            }
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> {
                drawView2Bitmap(scaleFactor, checkView, timing, handler)
            }
            else -> {
                drawView2BitmapByCopy(window, scaleFactor, checkView, timing, handler)
            }
        }
    }

    internal fun log(msg: String, t: Throwable? = null) {
        if (t != null) ApmInternalUtil.log("WhiteScreenCatcher:$msg t:$t")
        else ApmInternalUtil.log("WhiteScreenCatcher:$msg")
    }

    /**
     * percentage is declared in the body, so it is left out of equals, hashCode and toString; it
     * is filled in after the snapshot is measured.
     */
    data class WhitePageCheckResult(
        val viewStruct: String?,
        val webUrl: String?,
        val isX5WebView: Boolean?
    ) {
        var percentage: Int = 0
    }
}
