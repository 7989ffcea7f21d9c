/*
 * Captures the current Flutter screen as a Bitmap. It first draws a visible FlutterMutatorView
 * found under the activity's window. If no such view is found or drawing fails, it takes the
 * bitmap from the engine's renderer instead.
 */
package com.prinevo.apm_flutter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.prinevo.infra.apm.APM
import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * @description flutter截图
 */
object ScreenSnapshotProvider {

    /**
     * 从外层View（如DecorView）开始逐层找寻可见的FlutterMutatorView，最多查找5层
     */
    private fun findFlutterView(view: View?, depth: Int = 0): View? {
        // The starting view is depth 0, so views up to depth 5 are searched. An invisible view
        // cuts off its whole subtree. Children are checked depth-first before the view itself, and
        // the first match is returned.
        val maxChildLevel = 5
        if (depth > maxChildLevel) {
            return null
        }
        if (view == null || view.visibility != View.VISIBLE) {
            return null
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                val found = findFlutterView(childView, depth + 1)
                if (found != null) {
                    return found
                }
            }
        }
        if (view is FlutterMutatorView) {
            return view
        }
        return null
    }

    /**
     * 直接将view绘制为bitmap
     */
    private fun drawViewToBitmap(view: View): Bitmap? {
        try {
            // 创建一个与目标View相同尺寸的Bitmap
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
            // 创建一个Canvas并将View绘制到Bitmap上
            val canvas = Canvas(bitmap)
            view.draw(canvas)

            return bitmap

        } catch (e: Throwable) {
            APM.postError(
                tag = "FlutterBitmapProvider",
                subName = "getScreenSnapshot",
                desc = "drawView2BitmapError---" + e.localizedMessage,
                throwable = e
            )
            return null
        }
    }

    /**
     * 获取当前屏幕截图，先从[activity]找寻flutter的view进行截屏，如果截屏失败，使用renderer提供的截屏
     */
    fun captureScreenshot(binding: FlutterPlugin.FlutterPluginBinding?, activity: Activity?): Bitmap? {
        // A null activity gives a null decor view, so the search finds nothing and the renderer is
        // used.
        val decorView = activity?.window?.decorView
        val flutterView = findFlutterView(decorView)
        if (flutterView != null) {
            val bitmap = drawViewToBitmap(flutterView)
            if (bitmap != null) {
                return bitmap
            }
        }
        // Also null when the binding, its engine or the renderer is null.
        return binding?.flutterEngine?.renderer?.bitmap
    }
}
