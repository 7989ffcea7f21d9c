package app.dialog

import android.content.DialogInterface

/**
 * Builds a dialog of type [D]; nothing shows until [show].
 */
interface DialogBuilder2<out D : DialogInterface> {
    fun setTitle(value: CharSequence)

    fun show(): D

    fun addPositiveButton(buttonText: String, onClicked: (DialogInterface) -> Unit)

    fun addNegativeButton(buttonText: String, onClicked: (DialogInterface) -> Unit)

    fun setCancelable(cancelable: Boolean)
}
