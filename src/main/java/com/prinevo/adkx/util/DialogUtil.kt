/*
 * Builds MaterialDialog instances behind simpler overloads. Its own callback interfaces and
 * DialogAction enum mean callers never touch the library types. Every alert and confirm variant
 * ends up in the seven-argument buildAlertDialog, which maps the library's button action to
 * DialogAction by enum name. The builders only create dialogs; safeShow and safeDismiss check
 * isShowing first and print rather than throw any exception.
 */
package com.prinevo.adkx.util

import android.app.Dialog
import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.prinevo.adkx.R

object DialogUtil {
    fun safeDismiss(dialog: Dialog?) {
        try {
            // The isShowing check makes repeated dismiss calls harmless.
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun safeShow(dialog: Dialog?) {
        try {
            if (dialog != null && !dialog.isShowing) {
                dialog.show()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The constant names must match the library's button action names, because buildAlertDialog
     * converts them with valueOf on the name; renaming one would throw IllegalArgumentException on
     * click.
     */
    enum class DialogAction {
        POSITIVE,
        NEUTRAL,
        NEGATIVE
    }

    interface ClickCallback {
        fun onClick(dialog: Dialog,
                    dialogAction: DialogAction)
    }

    interface ListCallback {
        fun onSelection(dialog: Dialog,
                        itemView: View,
                        position: Int,
                        text: CharSequence)
    }

    /**
     * The dialog is always cancelable and has no negative callback, so the negative button runs no
     * code of the caller.
     */
    fun buildAlertDialog(context: Context,
                         content: String,
                         positiveText: String,
                         negativeText: String,
                         positiveCallBack: ClickCallback): Dialog {
        return buildAlertDialog(context, content, positiveText, negativeText, true, positiveCallBack, null)
    }

    /**
     * Passing null for negative leaves out the negative button.
     */
    fun buildAlertDialog(context: Context,
                         content: String,
                         positiveText: String,
                         negative: String?,
                         positiveCallBack: ClickCallback?,
                         negativeCallBack: ClickCallback?): Dialog {
        return buildAlertDialog(context,
                content,
                positiveText,
                negative,
                true,
                positiveCallBack,
                negativeCallBack)
    }

    fun buildAlertDialog(context: Context,
                         content: String,
                         positiveText: String,
                         negative: String?,
                         cancelable: Boolean,
                         positiveCallBack: ClickCallback?,
                         negativeCallBack: ClickCallback?): Dialog {
        val builder = MaterialDialog.Builder(context)
                .content(content)
        // A negative button is added only when text is given; buildConfirmDialog relies on this to
        // get a single button.
        negative?.let { builder.negativeText(it) }
        // A null callback leaves its button without a handler. Otherwise the handler gets the
        // dialog and the mapped action, so the positive button arrives as DialogAction.POSITIVE.
        return builder.positiveText(positiveText)
                .cancelable(cancelable)
                .negativeColorRes(R.color.secondary_text)
                .widgetColorRes(R.color.white)
                .onPositive { dialog, which -> positiveCallBack?.onClick(dialog, DialogAction.valueOf(which.name)) }
                .onNegative { dialog, which -> negativeCallBack?.onClick(dialog, DialogAction.valueOf(which.name)) }
                .build()
    }

    @JvmOverloads
    fun buildConfirmDialog(context: Context,
                           content: String,
                           callBack: ClickCallback? = null): Dialog {
        return buildAlertDialog(context, content, "确定", null, callBack, null)
    }

    /**
     * Adds a "取消" negative button that runs no callback.
     */
    fun buildConfirmCancelableDialog(context: Context,
                                     content: String,
                                     confirmCallback: ClickCallback): Dialog {
        return buildAlertDialog(context, content, "确定", "取消", confirmCallback, null)
    }

    fun buildConfirmCancelableDialog(context: Context,
                                     content: String,
                                     positiveText: String,
                                     positiveCallback: ClickCallback): Dialog {
        return buildAlertDialog(context, content, positiveText, "取消", positiveCallback, null)
    }

    fun buildConfirmCancelableDialog(context: Context,
                                     content: String,
                                     confirmCallback: ClickCallback,
                                     cancelCallback: ClickCallback): Dialog {
        return buildAlertDialog(context,
                content,
                "确定",
                "取消",
                confirmCallback,
                cancelCallback)
    }

    /**
     * Uses "请选择" as the title.
     */
    fun buildListDialog(context: Context,
                        itemsRes: Int,
                        selectedIndex: Int,
                        callBack: ListCallback): Dialog {
        return buildListDialog(context, itemsRes, selectedIndex, "请选择", callBack)
    }

    /**
     * itemsRes is an array resource of item labels. A selection reports the clicked view, its
     * zero-based position and its text; with a null callback the selection is ignored.
     */
    fun buildListDialog(context: Context,
                        itemsRes: Int,
                        selectedIndex: Int,
                        title: String,
                        callBack: ListCallback?): Dialog {
        return MaterialDialog.Builder(context)
                .title(title)
                .items(itemsRes)
                .selectedIndex(selectedIndex)
                .contentColorRes(R.color.secondary_text)
                .negativeColorRes(R.color.secondary_text)
                .widgetColorRes(R.color.white)
                .itemsCallback { dialog, itemView, position, text ->
                    callBack?.onSelection(dialog, itemView, position, text)
                }
                .build()
    }

    /**
     * Builds an indeterminate spinner with the title shown as content text. By default it is not
     * cancelable, so the back key and outside touches leave it showing until code dismisses it.
     */
    @JvmOverloads
    fun buildProgressDialog(context: Context,
                            title: String,
                            cancelable: Boolean = false): Dialog {
        return MaterialDialog.Builder(context)
                .cancelable(cancelable)
                .content(title)
                .progress(true, 0)
                .build()
    }
}
