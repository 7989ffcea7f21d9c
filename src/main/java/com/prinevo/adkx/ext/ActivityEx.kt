/*
 * Extension helpers for activities: status bar height, colors, view model lookup, keyboard hiding,
 * and launching or finishing screens with extras. Launch and finish helpers that take a single
 * value put it under EXTRA_DATA, so the receiving screen reads that one key. Result-based launches
 * default to REQUEST_CODE_FOR_PUPU, which processRequestCode checks together with RESULT_OK.
 * Resources and colors are read from the application context rather than from the activity.
 */
package com.prinevo.adkx.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Parcelable
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.prinevo.adkx.viewmodel.ViewModelFactory

/**
 * 返回包装好FragmentActivity
 */
fun FragmentActivity.activityThis(): FragmentActivity {
    return this
}

/**
 * 获取状态栏高度
 */
fun FragmentActivity.getStatusBarHeight(): Int {
    // Stays 0 when the platform dimension is not found, so callers get 0 rather than an exception.
    var statusBarHeight = 0
    //获取status_bar_height
    val resourceId = getPuPuApplication().resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        //根据资源ID获取响应的尺寸值
        statusBarHeight = getPuPuApplication().resources.getDimensionPixelSize(resourceId)
    }
    return statusBarHeight
}

fun getColorByRes(res: Int): Int {
    return ContextCompat.getColor(getPuPuApplication(), res)
}

/**
 * Without a callback the default provider creates T; with one, ViewModelFactory is given the
 * callback to build it. Either way the provider hands back the instance already stored for this
 * activity when one exists.
 */
inline fun <reified T : ViewModel> FragmentActivity.getViewModel(noinline callback: (() -> T)? = null): T {
    val provider = if (callback == null) {
        ViewModelProviders.of(this)
    } else {
        ViewModelProviders.of(this, ViewModelFactory(callback))
    }

    return provider.get(T::class.java)
}

/**
 * The extra lambda runs before startActivity, so anything it puts on the intent is delivered to T.
 */
inline fun <reified T : Activity> Context.openActivity(noinline extra: ((Intent) -> Unit)) {
    val intent = Intent(this, T::class.java)
    extra(intent)
    startActivity(intent)
}

const val REQUEST_CODE_FOR_PUPU = 100
inline fun <reified T : Activity> Activity.openActivityForResult(
    requestCode: Int = REQUEST_CODE_FOR_PUPU,
    noinline extra: ((Intent) -> Unit)
) {
    val intent = Intent(this, T::class.java)
    extra(intent)
    startActivityForResult(intent, requestCode)
}

const val EXTRA_DATA = "PUPU_EXTRA_DATA"

/**
 * Only Parcelable, String, Long and Int values are added; any other type, including null, starts T
 * with no extra. At most one branch matches, since these types do not overlap.
 */
inline fun <reified T : Activity> Activity.openActivityForResult(data: Any?) {
    val intent = Intent(this, T::class.java)
    if (data is Parcelable) {
        intent.putExtra(EXTRA_DATA, data)
    }

    if (data is String) {
        intent.putExtra(EXTRA_DATA, data)
    }

    if (data is Long) {
        intent.putExtra(EXTRA_DATA, data)
    }

    if (data is Int) {
        intent.putExtra(EXTRA_DATA, data)
    }

    this.startActivityForResult(intent, REQUEST_CODE_FOR_PUPU)
}

/**
 * 结果为 RESULT_OK 且请求码匹配时执行 block
 */
fun processRequestCode(
    targetCode: Int? = REQUEST_CODE_FOR_PUPU,
    requestCode: Int,
    resultCode: Int,
    block: () -> Unit
) {
    // A null targetCode never equals requestCode, so block is skipped; with the default target,
    // request 100 plus RESULT_OK runs block.
    if (resultCode == Activity.RESULT_OK && targetCode == requestCode) {
        block.invoke()
    }
}

inline fun <reified T : Activity> Context.openActivity(data: Any?) {
    val intent = Intent(this, T::class.java)
    if (data is Parcelable) {
        intent.putExtra(EXTRA_DATA, data)
    }

    if (data is String) {
        intent.putExtra(EXTRA_DATA, data)
    }

    if (data is Long) {
        intent.putExtra(EXTRA_DATA, data)
    }

    if (data is Int) {
        intent.putExtra(EXTRA_DATA, data)
    }

    this.startActivity(intent)
}

/**
 * setResult comes before finish so the caller receives RESULT_OK with this intent; values other
 * than the four checked types are left out.
 */
inline fun <reified T : Activity> Activity.finishWithResult(data: Any?) {
    val intent = Intent(this, T::class.java)
    if (data is Parcelable) {
        intent.putExtra(EXTRA_DATA, data)
    }

    if (data is String) {
        intent.putExtra(EXTRA_DATA, data)
    }

    if (data is Long) {
        intent.putExtra(EXTRA_DATA, data)
    }

    if (data is Int) {
        intent.putExtra(EXTRA_DATA, data)
    }

    setResult(Activity.RESULT_OK, intent)
    finish()
}

inline fun <reified T : Activity> Activity.finishWithResult(crossinline extra: (Intent) -> Unit) {
    val intent = Intent(this, T::class.java)
    extra(intent)
    setResult(Activity.RESULT_OK, intent)
    finish()
}

/**
 * selecting image
 */
fun Activity.selectPicture(resultCode: Int) {
    // resultCode is passed as the request code, so the caller matches the picked image against
    // that value.
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.type = "image/*"
    startActivityForResult(intent, resultCode)
}

/**
 * 隐藏输入法
 */
fun FragmentActivity.hideKeyboard() {
    val currentFocusView = currentFocus
    // With no focused view there is no window token to pass, so nothing is hidden.
    if (null != currentFocusView) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            currentFocusView.windowToken, 0
        )
    }
}

/**
 * 点击 EditText 外取消 EditText 的焦点
 */
fun Activity.clearFocusOnOutsideForET(event: MotionEvent) {
    if (event.action == MotionEvent.ACTION_DOWN) {//判断用户当前点击的位置是否是非EditText控件，如果是就隐藏键盘
        val v = currentFocus //获得当前页面获取焦点的控件
        if (v is EditText) {//判断当前获取焦点的控件是否是EditText
            val r = Rect()
            v.getGlobalVisibleRect(r) //EditText控件在设备内的位置信息
            // Only a press outside the focused EditText's visible rectangle clears focus and hides
            // the keyboard; presses inside leave typing undisturbed.
            if (!r.contains(event.rawX.toInt(), event.rawY.toInt())) {
                v.clearFocus() //清除EditText的焦点
                //隐藏键盘
                val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }
}
