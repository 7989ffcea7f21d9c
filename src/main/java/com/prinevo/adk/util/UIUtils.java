package com.prinevo.adk.util;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * View helpers of the adk library (the other UI helpers are com.prinevo.adkx.util.UIUtils).
 */
public class UIUtils {

    /**
     * Clears the sheet's own white background, so the content's corners show.
     */
    public static void setBottomSheetBackgroundTransparent(BottomSheetDialog dialog) {
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundResource(android.R.color.transparent);
        }
    }
}
