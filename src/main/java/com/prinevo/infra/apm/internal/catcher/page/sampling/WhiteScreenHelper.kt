/*
 * Helpers for white-screen sampling. They compute the page content rect without the status bar and
 * the configured crops, scale a rect around its centre, and look through the view tree for a large
 * SurfaceView or APMWebViewInfoGetter. They also measure how much of a bitmap its most common
 * colour covers after brightening every pixel, either synchronously or through
 * APMCoroutineUtil.dispatchToIO.
 */
package com.prinevo.infra.apm.internal.catcher.page.sampling

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.prinevo.infra.apm.apis.APMWebViewInfoGetter
import com.prinevo.infra.apm.internal.utils.APMCoroutineUtil
import com.blankj.utilcode.util.BarUtils
import kotlin.math.min

object WhiteScreenHelper {

    /******************白屏裁剪 Start**********************/
    fun getContentRect(width: Int, height: Int): Rect {
        val rect = Rect(0, 0, width, height)
        // The status bar height is added to config.cropTop, so the top crop always removes the bar
        // as well.
        val top: Int = BarUtils.getStatusBarHeight()
        return cropRectTopBottom(
            rect,
            WhiteScreenCatcher.config.cropTop + top,
            WhiteScreenCatcher.config.cropBottom
        )
    }

    fun getContentRect(rootView: View): Rect {
        val width = rootView.width
        val height = rootView.height
        // A SurfaceView keeps its full size and is not cropped.
        return if (rootView is SurfaceView) {
            Rect(0, 0, width, height)
        } else getContentRect(width, height)
    }

    fun cropRectTopBottom(originalRect: Rect, topCropAmount: Int, bottomCropAmount: Int): Rect {
        val originalHeight = originalRect.bottom - originalRect.top

        // Throws when the crops would use up the whole height. For example, a height of 100 with
        // crops of 60 and 40 throws.
        if (topCropAmount + bottomCropAmount >= originalHeight) {
            throw IllegalArgumentException("Crop amounts exceed the original Rect height")
        }

        val newTop: Int = originalRect.top + topCropAmount
        val newBottom: Int = originalRect.bottom - bottomCropAmount

        return Rect(originalRect.left, newTop, originalRect.right, newBottom)
    }
     /******************白屏裁剪 End**********************/

    /**
     * 以中心点为基准按比例缩放Rect
     */
    fun scaleRect(rect: Rect, scaleFactor: Float): Rect {
        val centerX = (rect.left + rect.right) / 2
        val centerY = (rect.top + rect.bottom) / 2

        // For example, the rect (0,0,100,200) scaled by 0.5 gives centre (50,100) and a 50x100
        // size, so the result is (25,50,75,150). Odd sizes lose a pixel because they are halved
        // with integer division.
        val newWidth = ((rect.right - rect.left) * scaleFactor).toInt()
        val newHeight = ((rect.bottom - rect.top) * scaleFactor).toInt()

        val newLeft = centerX - newWidth / 2
        val newTop = centerY - newHeight / 2
        val newRight = centerX + newWidth / 2
        val newBottom = centerY + newHeight / 2

        return Rect(newLeft, newTop, newRight, newBottom)
    }
    /**
     * 五层以内递归查找SurfaceView或WebView
     */
    private const val MAX_VIEW_CHECK_DEEP = 5
    fun findSpecialView(rootView: View?, width: Int, height: Int, depth: Int = 0): View? {
        // 递归深度超过5层
        if (depth > MAX_VIEW_CHECK_DEEP) {
            return null
        }
        if (rootView == null) {
            return null
        }
        if (rootView.visibility != View.VISIBLE) {
            return null
        }
        // Children are searched first, depth-first and in child order, so a matching descendant
        // wins over its container.
        if (rootView is ViewGroup) {
            val childCount = rootView.childCount
            for (i in 0 until childCount) {
                val childView = rootView.getChildAt(i)
                val findResult = findSpecialView(childView, width, height, depth + 1)
                if (findResult != null) {
                    return findResult
                }
            }
        }
        if (rootView is android.view.SurfaceView || rootView is APMWebViewInfoGetter) {
            val measuredWidth = rootView.measuredWidth
            val measuredHeight = rootView.measuredHeight
            // 0.9倍控制
            if (measuredWidth >= width * 0.9 && measuredHeight >= height * 0.9) {
                return rootView
            }
        }
        return null
    }

    fun convertBitmap2Pixels(bitmap: Bitmap): IntArray {
        val size = bitmap.getWidth() * bitmap.getHeight()
        val pixels = IntArray(size)
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight())

        for (i in 0 until size) {
            val pixel = pixels[i]
            val alpha = Color.alpha(pixel)
            val red = Color.red(pixel)
            val green: Int = Color.green(pixel)
            val blue: Int = Color.blue(pixel)

            // 增加亮度，透明度不变
            val newRed = min(red * 1.1 + 30, 255.0).toInt()
            val newGreen = min(green * 1.1 + 30, 255.0).toInt()
            val newBlue = min(blue * 1.1 + 30, 255.0).toInt()

            // 漂白效果，保留原透明度
            pixels[i] = Color.argb(alpha, newRed, newGreen, newBlue)
        }
        return pixels
    }

    /**
     * 获取一张照片的其中一块颜色占比
     */
    fun getPercentageOfMainColor(bitmap: Bitmap): Int {
        val pixels = convertBitmap2Pixels(bitmap)
        val size = pixels.size

        val builder = ColorCutQuantizer(pixels)
        val swatch: ColorCutQuantizer.Swatch? = builder.maxPixelCountSwatch
        // A null swatch gives 0. Otherwise integer division floors the share: 805 of 1000 pixels
        // gives 80.
        return if (swatch == null) {
            0
        } else (swatch.pixelCount * 100) / size
    }

    fun getPercentageOfMainColorAsync(bitmap: Bitmap, callback: (Int?) -> Unit) {
        // The same calculation runs inside the dispatched block. The callback is called from
        // there, not on the caller's thread, and it always receives a non-null value.
        APMCoroutineUtil.dispatchToIO {
            val pixels = convertBitmap2Pixels(bitmap)
            val size = pixels.size
            val builder = ColorCutQuantizer(pixels)
            val swatch = builder.maxPixelCountSwatch
            val percentage = if (swatch == null) 0 else (swatch.pixelCount * 100) / size
            callback(percentage)
        }
    }
}
