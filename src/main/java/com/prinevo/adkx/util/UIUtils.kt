/*
 * Gathers app-wide helpers for inflating views, converting units, sizing a ListView, reading
 * resources and system bar metrics, and formatting numbers and timestamps as text. Every helper
 * that needs a Context reads it from PuPuApplication through the context property, so callers
 * never pass one in. The number formatters all pin Locale.US, so the decimal separator is always a
 * dot whatever the device language. The singleton holds no mutable state that these helpers read
 * or write.
 */
package com.prinevo.adkx.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ListView
import com.prinevo.adkx.app.PuPuApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UIUtils {

    var mTag = "UIUtils"

    /**
     * Re-read from PuPuApplication on every access, so resources come from that context and not
     * from any calling activity.
     */
    val context: Context
        get() = PuPuApplication.pupuApplicationContext

    /**
     * 加载资源文件
     */
    fun inflate(layoutId: Int): View {
        // With a null parent, the layout_* attributes on the layout's root element are not applied
        // until the caller adds the view to a parent.
        return View.inflate(context, layoutId, null)
    }

    /**
     * 将毫秒时间戳按指定格式转换为日期字符串
     */
    fun transferLongToDate(dateFormat: String, millSec: Long?): String {
        // No Locale is passed, so month and day names follow the device's default locale.
        val sdf = SimpleDateFormat(dateFormat)
        // A null millSec throws NullPointerException here, not an empty string.
        val date = Date(millSec!!)
        return sdf.format(date)
    }

    /**
     * 设置ListView的高度
     */
    fun setListViewHeightBasedOnChildren(listView: ListView?) {
        if (listView == null)
            return

        // A ListView without an adapter is left unchanged.
        val listAdapter = listView.adapter ?: return

        var totalHeight = 0

        for (i in 0 until listAdapter.count) {
            val listItem = listAdapter.getView(i, null, listView)
            // Both specs are 0, meaning UNSPECIFIED, so each row reports its natural height
            // regardless of the list's width.
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }

        val params = listView.layoutParams
        // Adds one divider between each pair of rows: 3 rows of 100px with a 2px divider give 300
        // + 2 × 2 = 304. With an empty adapter, coerceAtLeast(0) keeps the divider term at 0, so
        // the height becomes 0.
        params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1).coerceAtLeast(0)
        listView.layoutParams = params
    }

    /**
     * 获取屏幕的宽度像素
     */
    fun getScreenWidthPx(): Int {
        // Fills dm from the window manager's default display and returns its width in pixels.
        val dm = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    /**
     * 获取屏幕的高度像素
     */
    fun getScreenHeightPx(): Int {
        val dm = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
        return dm.heightPixels
    }

    /**
     * 根据手机分辨率从dp转为px
     */
    fun dip2px(dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0,
        // which becomes 28.
        return (dp * density + 0.5).toInt()
    }

    /**
     * 根据手机分辨率从px转为dp
     */
    fun px2dip(px: Float): Float {
        val density = context.resources.displayMetrics.density
        // Not rounded, so the result can be fractional: 28px at density 2.75 gives about 10.18.
        return px / density
    }

    /**
     * 获取dimens的资源值
     */
    fun getDimen(dimenResId: Int): Int = context.resources.getDimensionPixelSize(dimenResId)

    /**
     * 获取drawable的资源文件
     */
    fun getDrawable(drawableResId: Int): Drawable = context.resources.getDrawable(drawableResId)

    /**
     * 获取color的资源文件
     */
    fun getColor(colorResId: Int): Int = context.resources.getColor(colorResId)

    /**
     * 获取colorstateList的资源文件
     */
    fun getColorStateList(colorStateListResId: Int): ColorStateList =
            context.resources.getColorStateList(colorStateListResId)

    /**
     * 获取string的资源文件
     */
    fun getString(stringResId: Int): String = context.resources.getString(stringResId)

    /**
     * 获取stringarray的资源文件
     */
    fun getStringArray(stringArrayResId: Int): Array<String> =
            context.resources.getStringArray(stringArrayResId)

    /**
     * 隐藏系统底部导航栏
     */
    fun hideNavigationBar(window: Window?) {
        if (window != null) {
            try {
                // Hides only the navigation bar at first. The listener below then takes over
                // whenever the system changes the UI visibility.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Each visibility change, such as the bar reappearing after a touch, reapplies the
                // sticky immersive flags, which hide both the navigation and status bars.
                window.decorView.setOnSystemUiVisibilityChangeListener {
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取状态栏的高度
     */
    val statusBarHeight: Int
        get() {
            // Looks up the framework's own status_bar_height dimen by name.
            val resourceId = context.resources.getIdentifier(
                    "status_bar_height", "dimen", "android"
            )
            //根据资源ID获取响应的尺寸值
            return if (resourceId > 0) {
                // A result of 0 from getIdentifier means no such resource, and the getter then
                // returns 0.
                context.resources.getDimensionPixelSize(resourceId)
            } else 0
        }

    fun changeDoubleAllSumToStrWithMoneySymbol(totalMoneyNumber: Double): String? {
        // Formats to two decimals with a "¥ " prefix: 12.5 gives "¥ 12.50".
        val moneyString = String.format(Locale.US, "%.2f", totalMoneyNumber)
        return "¥ ".plus(moneyString)
    }

    fun toStrWith2Digit(value: Double): String? {
        // %.2f rounds half-up: 3.456 gives "3.46".
        return String.format(Locale.US, "%.2f", value)
    }

    fun toStrWith1Digit(value: Double): String? {
        return String.format(Locale.US, "%.1f", value)
    }

    fun toStrWith0Digit(value: Double): String? {
        return String.format(Locale.US, "%.0f", value)
    }

    fun toStrWith0Digit(value: Int): String? {
        // The Int is widened to Double so the %.0f pattern can be used; 7 gives "7".
        return String.format(Locale.US, "%.0f", value.toDouble())
    }

    fun remainStrWith2Digit(str: String): String? {
        // Throws NumberFormatException if str is not a number; "2.5" gives "2.50".
        return String.format(Locale.US, "%.2f", str.toDouble())
    }

}
