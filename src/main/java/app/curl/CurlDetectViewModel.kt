/*
 * Renders detection result text as an off-screen view and stores it as a JPEG image, reporting
 * progress through two LiveData flags. saveImage builds a ScrollView holding a TextView on the
 * main thread. It then hands the TextView to ViewSaveUtil on the IO dispatcher. saving is set to
 * true before the save and false after it, and only then is saveResult set.
 */
package app.curl

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinevo.assitantx.supplier.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 保存检测结果
 */
class CurlDetectViewModel: ViewModel()
{

    /**
     * Set to true just before the save starts and to false when it ends, whether or not the save
     * succeeded.
     */
    @JvmField
    var saving = MutableLiveData<Boolean>()
    /**
     * Set to true when saveView returned normally, and to false when it threw.
     */
    @JvmField
    var saveResult = MutableLiveData<Boolean>()

    fun saveImage(activity: Activity, resultText: String, parentWidth: Int, parentHeight: Int) {
        // viewModelScope runs on the main dispatcher, so the views are created and the LiveData
        // values are set on the main thread.
        viewModelScope.launch {
            val scrollView = ScrollView(activity)
            val textView = TextView(activity)
            textView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            textView.setPadding(50, 50, 50, 50)
            scrollView.addView(textView)
            val layoutParams =
                FrameLayout.LayoutParams(parentWidth, parentHeight)
            textView.layoutParams = layoutParams
            textView.text = resultText

            saving.value = true
            // Any Throwable is caught here, so saveResult receives false instead of the coroutine
            // failing.
            val ok = withContext(Dispatchers.IO) {
                try {
                    // getChildAt(0) is the TextView. 30 is passed on as the JPEG compression
                    // quality.
                    ViewSaveUtil.saveView(activity, scrollView.getChildAt(0), 30)
                    true
                } catch (e: Throwable) {
                    e.printStackTrace()
                    false
                }
            }
            saving.value = false
            saveResult.value = ok
        }

    }
}
