/*
 * Builds alert dialogs through AlertDialog.Builder and uses the PUPUAlertDialogStyle theme
 * whenever the caller passes no theme resource.
 */
package com.prinevo.adkx.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.prinevo.adkx.R;

public final class PuPuAlertDialog extends AlertDialog.Builder {

    public PuPuAlertDialog(Context context) {
        this(context, R.style.PUPUAlertDialogStyle);
    }

    public PuPuAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
