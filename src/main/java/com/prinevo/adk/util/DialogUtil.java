/*
 * Factories for confirm, list and progress dialogs, each built by a chain on f_2.d_2 that yields a
 * Dialog, plus show and dismiss helpers that check for null and current state. The confirm
 * overloads fix the labels to 确定 and 取消, or take a given positive label, and default cancelable to
 * true, so they all end in the seven-argument buildAlertDialog. Click handlers convert the b_2
 * value by name into DialogAction, so each b_2 constant that reaches them must share a name with
 * POSITIVE, NEUTRAL or NEGATIVE.
 */
package com.prinevo.adk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.prinevo.adkx.R;

import f.b_2;
import f.f_2;

public class DialogUtil {

    /**
     * Constant names here are lookup keys for DialogAction.valueOf in the click handlers, so
     * renaming one breaks that conversion with an IllegalArgumentException.
     */
    public enum DialogAction {POSITIVE, NEUTRAL, NEGATIVE}

    public static Dialog buildConfirmDialog(Context context, String title) {
        return buildConfirmDialog(context, title, null);
    }

    public static Dialog buildConfirmDialog(Context context, String title, ClickCallback cb) {
        // Passes null for both the negative label and the negative callback.
        return buildAlertDialog(context, title, "确定", null, cb, null);
    }

    public static Dialog buildConfirmCancelableDialog(Context context, String title, ClickCallback cb) {
        return buildAlertDialog(context, title, "确定", "取消", cb, null);
    }

    public static Dialog buildConfirmCancelableDialog(Context context, String title, ClickCallback confirmCallBack, ClickCallback cancelCallBack) {
        return buildAlertDialog(context, title, "确定", "取消", confirmCallBack, cancelCallBack);
    }

    public static Dialog buildConfirmCancelableDialog(Context context, String title, String buttonLabel, ClickCallback cb) {
        return buildAlertDialog(context, title, buttonLabel, "取消", cb, null);
    }

    public static Dialog buildAlertDialog(Context context, String title, String positiveTxt, String negativeTxt, ClickCallback cb) {
        return buildAlertDialog(context, title, positiveTxt, negativeTxt, true, cb, null);
    }

    public static Dialog buildAlertDialog(Context context, String title, String positiveTxt, String negativeTxt, ClickCallback confirmCallBack,ClickCallback cancelCallBack) {
        return buildAlertDialog(context, title, positiveTxt, negativeTxt, true, confirmCallBack, cancelCallBack);
    }

    public static Dialog buildAlertDialog(Context context, String title, String positiveTxt, String negativeTxt, boolean cancelable, final ClickCallback positiveCallBack, final ClickCallback negativeCallback) {

        Dialog dialog = new f_2.d_2(context)
                .f(title)
                .q(negativeTxt)
                .v(positiveTxt)
                .d(cancelable)
                .h(R.color.secondary_text)
                .b(R.color.white)
                .r(new f_2.h_2() {
                    @Override
                    public void onClick(@NonNull f_2 dialog, @NonNull b_2 which) {
                        // Each handler checks its own callback, so null is allowed for either one
                        // and that button then invokes nothing from this code.
                        if (null != negativeCallback) {
                            negativeCallback.onClick(dialog,DialogAction.valueOf(which.name()));
                        }
                    }
                })
                .s(new f_2.h_2() {

                    @Override
                    public void onClick(@NonNull f_2 dialog, @NonNull b_2 which) {
                        if (null != positiveCallBack) {
                            positiveCallBack.onClick(dialog,DialogAction.valueOf(which.name()));
                        }
                    }
                }).c();
        return dialog;
    }

    public static Dialog buildListDialog(Context context, int array, int defaultItemIndex, ListCallback callBack) {
        return buildListDialog(context, array, defaultItemIndex, "请选择", callBack);
    }

    /**
     * array is a resource id, and the selection callback may be null; when present it gets the
     * dialog, item view, index and text unchanged.
     */
    public static Dialog buildListDialog(Context context, int array, int defaultItemIndex, String title, final ListCallback callBack) {
        Dialog dialog = new f_2.d_2(context).x(title)
                .j(array)
                .m(defaultItemIndex)
                .z(R.color.secondary_text)
                .h(R.color.secondary_text)
                .b(R.color.white)
                .l(new f_2.f_3() {
                    @Override
                    public void onSelection(f_2 dialog, View view, int which, CharSequence text) {
                        if(null!=callBack) {
                            callBack.onSelection(dialog, view, which, text);
                        }
                    }
                })
                .c();
        return dialog;
    }

    public static Dialog buildProgressDialog(Context context, String msg) {
        // Progress dialogs default to non-cancelable, unlike the alert overloads, which default to
        // cancelable.
        return buildProgressDialog(context, msg, false);
    }

    public static Dialog buildProgressDialog(Context context, String msg, boolean cancelable) {
        final Dialog dialog = new f_2.d_2(context).d(
                cancelable).f(msg).w(true, 0).c();
        return dialog;
    }

    public static void safeDismiss(Dialog dialog) {
        try {
            // Calling on a null dialog or one already hidden does nothing, and an exception from
            // dismiss is printed instead of thrown.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void safeShow(Dialog dialog) {
        try {
            // Calling on a null dialog or one already showing does nothing, and an exception from
            // show is printed instead of thrown.
            if (null != dialog && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ClickCallback {
        /**
         * which is the DialogAction whose name matches the pressed button's value.
         */
        void onClick(@NonNull Dialog dialog, @NonNull DialogAction which);
    }

    public interface ListCallback {
        /**
         * position is the index of the chosen entry in the list given to buildListDialog.
         */
        void onSelection(Dialog dialog, View itemView, int position, CharSequence text);
    }
}
