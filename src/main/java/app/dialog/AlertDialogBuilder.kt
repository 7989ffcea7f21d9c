/*
 * Adapts the platform AlertDialog.Builder to the DialogBuilder2 interface by forwarding each
 * setter to one wrapped builder. show() builds and displays the dialog.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertDialogBuilder(val ctx: Context): DialogBuilder2<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)
    override fun setTitle(value: CharSequence) {
        builder.setTitle(value)
    }

    /**
     * Not part of DialogBuilder2, so only callers holding this concrete type can set the message.
     */
    fun setMessage(value: CharSequence) {
        builder.setMessage(value)
    }

    override fun show(): AlertDialog {
        return builder.show()
    }

    override fun addPositiveButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        // The clicked-button index is dropped, and the callback receives only the dialog.
        builder.setPositiveButton(buttonText) { dlg, which -> onClicked.invoke(dlg) }
    }

    override fun addNegativeButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dlg, which -> onClicked.invoke(dlg) }
    }

    override fun setCancelable(cancelable: Boolean) {
        builder.setCancelable(cancelable)
    }

}
