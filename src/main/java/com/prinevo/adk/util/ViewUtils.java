package com.prinevo.adk.util;

import android.view.View;

/**
 * View measuring helpers of the adk library.
 */
public class ViewUtils {

    /**
     * The height the view wants when nothing constrains it.
     */
    public static int getMinHeight(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }
}
