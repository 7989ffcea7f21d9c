/*
 * Turns event data into UI actions: an AlertEvent becomes a shown dialog, and a StartActivityEvent
 * starts its activity class with optional extras.
 */
package com.prinevo.adkx.event

import android.content.Context
import android.content.Intent
import com.prinevo.adkx.dialog.PuPuAlertDialog

fun AlertEvent.handle(context: Context) {
    // Button clicks forward to the event's optional callbacks, and a null callback is skipped.
    val alertDialog =
        PuPuAlertDialog(context).setTitle(title).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(positiveText) { _, _ ->
                onPositiveClick?.invoke()
            }
    // The negative button is only added when there is text for it
    if (!negativeText.isNullOrBlank()) {
        alertDialog.setNegativeButton(negativeText) { _, _ -> onNegativeClick?.invoke() }
    }
    alertDialog.show()
}

fun StartActivityEvent.handle(context: Context) {
    val intent = Intent(context, clazz.java)
    // A null bundle starts the activity with no extras.
    bundle?.let { intent.putExtras(it) }
    context.startActivity(intent)
}
