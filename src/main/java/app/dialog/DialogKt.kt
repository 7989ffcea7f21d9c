/*
 * Helper functions that set up platform dialogs. The alert helper returns a configured builder for
 * the caller to show. The progress helper shows the dialog itself before returning it.
 */
package app.dialog

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface

fun createAlertDialog(context: Context, message: CharSequence, title: CharSequence? = null, configure: ((DialogBuilder2<out DialogInterface>) -> Unit)? = null) : DialogBuilder2<AlertDialog> {
    val builder = AlertDialogBuilder(context)
    if (title!=null)
        builder.setTitle(title)
    builder.setMessage(message)
    // configure runs after the title and message are set, so it can override them. The dialog
    // appears only when the caller calls show().
    configure?.invoke(builder)
    return builder
}

fun createProgressDialog(context: Context, message: CharSequence? = null, title: CharSequence? = null, configure: ((ProgressDialog)->Unit)? = null): ProgressDialog
{
    return showProgressDialog(context, true, message, title, configure)
}

/**
 * The one caller passes true, so the horizontal style branch does not run from this file.
 */
private fun showProgressDialog(context: Context, indeterminate: Boolean, message: CharSequence?, title: CharSequence?, configure: ((ProgressDialog)->Unit)?): ProgressDialog
{
    val dialog = ProgressDialog(context)
    dialog.isIndeterminate = indeterminate
    if (!indeterminate) {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
    }

    if (message!=null)
        dialog.setMessage(message)
    if (title!=null)
        dialog.setTitle(title)

    // configure runs before show, so its changes take effect before the dialog is displayed.
    configure?.invoke(dialog)
    dialog.show()
    return dialog
}
