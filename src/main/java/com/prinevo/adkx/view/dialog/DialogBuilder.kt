/*
 * Builds and drives one dialog at a time. Chained setters fill fields, then a build method turns
 * them into either a Material alert dialog or a custom loading dialog held in dialog, and show and
 * dismiss act on that held dialog. The loading dialog also gets timed display: showProgressDialog
 * posts a delayed show, and dismissProgressDialog keeps a dialog that has appeared on screen for a
 * minimum time. Both rely on one handler, two Runnables and flags shared between them. A build
 * method must run before any show or dismiss call.
 */
package com.prinevo.adkx.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.UiThread

import com.prinevo.adkx.R

import com.afollestad.materialdialogs.DialogAction as MaterialDialogAction
import com.afollestad.materialdialogs.MaterialDialog

import java.lang.ref.WeakReference

class DialogBuilder constructor(context: Context) {
    /**
     * Time the loading dialog appeared, or -1 when no timed display is running;
     * dismissProgressDialog measures the elapsed time from it.
     */
    internal var mStartTime: Long = -1
    /**
     * True while a delayed hide is queued, so dismissProgressDialog queues at most one.
     */
    internal var mPostedHide: Boolean = false
    /**
     * True while a delayed show is queued; showProgressDialog posts a new one only when this is
     * false.
     */
    internal var mPostedShow: Boolean = false
    /**
     * Set by dismissProgressDialog so that a queued show which still runs does not open the
     * dialog.
     */
    internal var mDismissed: Boolean = false
    protected var context: Context = context
    protected var title: CharSequence? = null
    protected var content: CharSequence? = null
    private var dialog: Dialog? = null
    protected var positiveText: CharSequence? = null
    protected var negativeText: CharSequence? = null
    private var positiveColor: Int = 0
    private var negativeColor: Int = 0
    /**
     * Zero or less means unset, and the build then uses colorPrimary; a positive value is passed
     * on as a color resource id.
     */
    var titleColor = 0
    private var contentColor = 0
    protected var cancelable: Boolean = true
    protected var canceledOnTouchOutside: Boolean = true
    protected var negativeCallback: ClickCallback? = null
    protected var positiveCallBack: ClickCallback? = null
    protected var cancelCallback: CancelCallback? = null


    /**
     * Always overwrites positiveText with the default label, and builds without a negative button
     * even when negativeText is set.
     */
    @UiThread
    fun buildConfirmDialog(): DialogBuilder {
        positiveText("确定")
        return buildAlertDialog(false)
    }

    @UiThread
    private fun buildAlertDialog(hasNegative: Boolean): DialogBuilder {
        // content must be set before building, or the non-null assertion throws; the same holds
        // for positiveText below.
        val builder = MaterialDialog.Builder(context)
                .content(content!!)
        if (title != null) {
            builder.title(title!!)
        }
        builder.positiveText(positiveText!!)
                .cancelable(cancelable)
                .titleColorRes(if (titleColor <= 0) R.color.colorPrimary else titleColor)
                .contentColorRes(if (contentColor <= 0) R.color.primary_text else contentColor)
                .widgetColorRes(R.color.white)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: MaterialDialogAction) {

                        // Maps the library's action to the local enum by constant name, so both
                        // enums must keep matching names.
                        positiveCallBack?.onClick(dialog, DialogAction.valueOf(which.name))
                    }
                })
        if (positiveColor > 0) {
            builder.positiveColorRes(positiveColor)
        }
        if (hasNegative) {//有取消按钮
            // Non-null here, because the public builders pass true only after negativeText has
            // been set.
            builder.negativeText(negativeText!!)
                    .onNegative(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: MaterialDialogAction) {
                            negativeCallback?.onClick(dialog, DialogAction.valueOf(which.name))
                        }
                    })
            if (negativeColor > 0) {
                builder.negativeColorRes(negativeColor)
            }
        }
        dialog = builder.build()
        // Cancel settings go on the built Dialog; the listener forwards back-press or
        // outside-touch cancels to cancelCallback when one is set.
        dialog!!.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog!!.setOnCancelListener { cancelCallback?.onCancel(it) }
        return this
    }

    @UiThread
    fun buildAlertDialog(): DialogBuilder {
        // A negative button appears whenever negativeText was set, even to an empty string.
        var hasNegative = (negativeText != null)
        return buildAlertDialog(hasNegative)
    }


    fun content(content: CharSequence): DialogBuilder {
        this.content = content
        return this
    }


    fun title(title: CharSequence): DialogBuilder {
        this.title = title
        return this
    }


    fun positiveText(message: CharSequence): DialogBuilder {
        this.positiveText = message
        return this
    }


    fun negativeText(message: CharSequence): DialogBuilder {
        this.negativeText = message
        return this
    }


    @UiThread
    fun buildConfirmCancelableDialog(): DialogBuilder {
        // TextUtils.isEmpty treats null and empty text alike, so both get the default labels,
        // while labels the caller set are kept.
        if (TextUtils.isEmpty(positiveText)) {
            positiveText("确定")
        }
        if (TextUtils.isEmpty(negativeText)) {
            negativeText("取消")
        }
        return buildAlertDialog(true)
    }


    fun positiveColorColorRes(@ColorRes positiveColor: Int): DialogBuilder {
        this.positiveColor = positiveColor
        return this
    }

    fun negativeColorRes(@ColorRes negativeColor: Int): DialogBuilder {
        this.negativeColor = negativeColor
        return this
    }


    fun cancelable(cancelable: Boolean): DialogBuilder {
        this.cancelable = cancelable
        // One flag drives both back-press cancel and outside-touch cancel.
        this.canceledOnTouchOutside = cancelable
        return this
    }


    fun onNegative(callback: ClickCallback): DialogBuilder {
        this.negativeCallback = callback
        return this
    }


    fun onPositive(callback: ClickCallback): DialogBuilder {
        this.positiveCallBack = callback
        return this
    }

    fun onCancel(callback: CancelCallback): DialogBuilder {
        this.cancelCallback = callback
        return this
    }


    @UiThread
    fun buildProgressDialog(): DialogBuilder {
        // The loading dialog uses its own style and layout; a null content leaves the text view
        // empty.
        this.dialog = Dialog(context, R.style.LoadingDialogStyle)
        dialog!!.setContentView(R.layout._view_loading_dialog)
        val tv = dialog!!.findViewById(R.id.tv_loading_content) as TextView
        tv.text = content
        dialog!!.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog!!.setOnCancelListener { cancelCallback?.onCancel(it) }
        return this
    }

    @JvmOverloads
    fun showProgressDialog(delay: Int = MIN_DELAY) {
        this.mStartTime = -1
        this.mDismissed = false
        mHandler.removeCallbacks(mDelayedHide)
        mPostedHide = false
        if (!mPostedShow) {
            mHandler.postDelayed(mDelayedShow, delay.toLong())
            mPostedShow = true
        }
    }

    fun dismissProgressDialog() {
        mDismissed = true
        mHandler.removeCallbacks(mDelayedShow)
        // Example: the dialog is shown at t=500 and dismissed at t=700, so diff is 200 and a hide
        // is posted for 300 ms later, closing it at t=800. When mStartTime is -1, dismiss() runs
        // at once.
        val diff = System.currentTimeMillis() - mStartTime
        if (diff >= MIN_SHOW_TIME || mStartTime == -1L) {
            // The progress spinner has been shown long enough, or was not shown. Hide it immediately.
            dismiss()
        } else {
            // The progress spinner is shown, but not long enough, so put a delayed message in to hide it when its been
            // shown long enough.
            if (!mPostedHide) {
                mHandler.postDelayed(mDelayedHide, MIN_SHOW_TIME - diff)
                mPostedHide = true
            }
        }
    }

    /**
     * Handler() binds to the Looper of the constructing thread, so the builder must be created on
     * a Looper thread, and both Runnables run on it.
     */
    private class InnerHandler constructor(service: DialogBuilder) : Handler() {
        private val mService: WeakReference<DialogBuilder>

        init {
            mService = WeakReference(service)
        }
    }

    private val mHandler = InnerHandler(this)

    /**
     * Resets mStartTime so a later dismissProgressDialog treats the dialog as not shown.
     */
    private val mDelayedHide = Runnable {
        mPostedHide = false
        mStartTime = -1
        dismiss()
    }

    private val mDelayedShow = Runnable {
        mPostedShow = false
        if (!mDismissed) {
            mStartTime = System.currentTimeMillis()
            show()
        }
    }


    /**
     * Skips a dialog that is already showing; any exception, including the one thrown when no
     * dialog has been built, is printed and not rethrown.
     */
    fun show() {
        try {
            if (!this.dialog!!.isShowing) {
                this.dialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Only a showing dialog is dismissed; failures are printed and not thrown.
     */
    fun dismiss() {
        try {
            if (dialog!!.isShowing) {
                this.dialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    interface ListCallback {
        fun onSelection(dialog: Dialog, view: View, which: Int, text: CharSequence)
    }

    enum class DialogAction {
        POSITIVE, NEUTRAL, NEGATIVE
    }

    companion object {
        private const val MIN_SHOW_TIME = 500 // ms
        private const val MIN_DELAY = 500

        fun builder(context: Context): DialogBuilder {
            return DialogBuilder(context)
        }
    }

    interface ClickCallback {
        fun onClick(dialog: Dialog, action: DialogAction)
    }

    interface CancelCallback {
        fun onCancel(dialog: DialogInterface)
    }

    fun getContentColor(): Int {
        return contentColor
    }

    /**
     * Like titleColor, zero or less selects primary_text at build time.
     */
    fun setContentColor(contentColor: Int): DialogBuilder {
        this.contentColor = contentColor
        return this
    }
}
