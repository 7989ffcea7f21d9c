/*
 * RxJava observer for HttpResponse streams that can show a loading dialog on start and dismiss it
 * on completion or error. onNext compares each errCode with a static success code. Matches go to
 * onNextResult. Others go to the static IErrorHandler, then onNextError, then a toast. Errors take
 * the handler-or-toast path and then call onComplete. Call init beforehand, because the success
 * code otherwise stays 0.
 */
package com.prinevo.adk.http;

import android.content.Context;
import android.content.DialogInterface;

import com.prinevo.adk.bean.HttpResponse;
import com.prinevo.adk.util.ToastUtil;
import com.prinevo.adkx.view.dialog.DialogBuilder;
import com.prinevo.adkx.R;

import io.reactivex.observers.DisposableObserver;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class ProgressSubscriber<T extends HttpResponse> extends DisposableObserver<T> {
    /**
     * Static, so init and setErrorHandler change the handler and success code for every
     * subscriber.
     */
    private static IErrorHandler mErrorHandler;
    private static int DEFAULT_SUCCESS_CODE;

    private boolean mIsError;
    private boolean mIsShowProgressDialog = true;
    private boolean mIsShowProgressDialogImmediately;
    /**
     * A soft reference lets the context be reclaimed. When it is gone, dialogs and toasts are
     * skipped.
     */
    private SoftReference<Context> mActivity;
    private DialogBuilder pd;

    public ProgressSubscriber(Context context) {
        this(context, true);
    }

    public ProgressSubscriber(Context context, boolean isShowProgressDialog) {
        if (context != null) {
            mActivity = new SoftReference<>(context);
        }
        setShowProgressDialog(isShowProgressDialog);
        if (isShowProgressDialog) {
            // The dialog is built non-cancelable, so this path never attaches the cancel callback.
            initProgressDialog(false);
        }
    }

    public ProgressSubscriber(Context context, boolean isShowProgressDialog, boolean isShowProgressDialogImmediately) {
        this(context, isShowProgressDialog);
        // Assigned after the dialog is built, but only read when the dialog is shown, so it still
        // takes effect.
        mIsShowProgressDialogImmediately = isShowProgressDialogImmediately;
    }

    private void dismissProgressDialog() {
        if (!isShowProgressDialog()) {
            return;
        }
        if (pd != null) {
            pd.dismissProgressDialog();
        }
    }

    private Context getContext() {
        return mActivity != null ? mActivity.get() : null;
    }

    /**
     * Unknown host, socket timeout and connect failures show a generic network message; any other
     * throwable shows its own message.
     */
    private void handleError(Throwable t) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (t instanceof UnknownHostException
                || t instanceof SocketTimeoutException
                || t instanceof ConnectException) {
            ToastUtil.show(R.string.network_abnormal);
        } else {
            ToastUtil.show(t.getMessage());
        }
    }

    public static void init(IErrorHandler errorHandler) {
        mErrorHandler = errorHandler;
    }

    public static void init(IErrorHandler errorHandler, int defaultSuccessCode) {
        mErrorHandler = errorHandler;
        DEFAULT_SUCCESS_CODE = defaultSuccessCode;
    }

    private void initProgressDialog(final boolean isCancelable) {
        if (mActivity != null) {
            Context context = getContext();
            if (pd == null && context != null) {
                DialogBuilder dialogBuilder = new DialogBuilder(context)
                        .content("加载中...");
                if (isCancelable) {
                    dialogBuilder.onCancel(new DialogBuilder.CancelCallback() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelProgress();
                        }
                    });
                }

                pd = dialogBuilder.buildProgressDialog();
            }
        }
    }

    private void showProgressDialog() {
        if (!isShowProgressDialog()) {
            return;
        }
        Context context = getContext();
        if (pd != null && context != null) {
            if (mIsShowProgressDialogImmediately) {
                // Passes 0 when immediate display was requested and otherwise uses the no-argument
                // form.
                pd.showProgressDialog(0);
            } else {
                pd.showProgressDialog();
            }
        }
    }

    /**
     * Disposing stops further events from reaching this observer.
     */
    public void cancelProgress() {
        if (!isDisposed()) {
            dispose();
        }
    }

    public IErrorHandler getErrorHandler() {
        return mErrorHandler;
    }

    public boolean isError() {
        return mIsError;
    }

    public boolean isShowProgressDialog() {
        return mIsShowProgressDialog;
    }

    @Override
    public void onComplete() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable t) {
        mIsError = true;
        // A handler returning true suppresses the toast. onComplete is then called directly
        // because RxJava does not call it after onError, and this dismisses the dialog.
        if (!(mErrorHandler != null && mErrorHandler.handleRequestError(getContext(), t))) {
            handleError(t);
        }
        onComplete();
    }

    @Override
    public void onNext(T t) {
        // Example: after init(handler, 0), errCode 0 reaches onNextResult. errCode 401 goes to the
        // handler, then onNextError, and finally a toast with errMsg if both return false.
        if (t.getErrCode() == DEFAULT_SUCCESS_CODE) {
            onNextResult(t);
        } else if (!(mErrorHandler != null && mErrorHandler.handleResponseError(getContext(), t.getErrCode()))) {
            if (!onNextError(t)) {
                handleError(new Exception(t.getErrMsg()));
            }
        }
    }

    /**
     * Override and return true to suppress the default toast for a failed response.
     */
    public boolean onNextError(T t) {
        return false;
    }

    /**
     * Call when server response success.
     */
    public abstract void onNextResult(T t);

    @Override
    public void onStart() {
        mIsError = false;
        showProgressDialog();
    }

    public void setErrorHandler(IErrorHandler handler) {
        mErrorHandler = handler;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        mIsShowProgressDialog = showProgressDialog;
    }
}
