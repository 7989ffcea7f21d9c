/*
 * Passes false for the dialog flag to ProgressSubscriber, so subclasses implement onNextResult and
 * never build or show the loading dialog.
 */
package com.prinevo.adk.http;

import android.content.Context;

import com.prinevo.adk.bean.HttpResponse;

/**
 * @Describe: 无进度条显示Subscriber
 */

public abstract class NormalSubscriber<T extends HttpResponse> extends ProgressSubscriber<T> {
    public NormalSubscriber(Context context) {
        super(context, false);
    }
}
