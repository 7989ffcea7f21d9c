package app.util;

import java.io.IOException;

import y8.d0_2;
import y8.e_2;
import y8.f_2;

public class ResponseCallback2 implements f_2 {
    /**
     * By default responses run on the caller's thread, while failures go through
     * ThreadUtil.runOrPost.
     */
    private boolean responseOnMain = false;
    private boolean failureOnMain = true;

    // Meant to be overridden by subclasses.
    public void handleFailure(final e_2 call, final IOException e) {
        // A subclass must override the handler it relies on, because the base version throws
        // NullPointerException.
        throw null;
    }

    // Meant to be overridden by subclasses.
    public void handleResponse(final e_2 call, final d0_2 response) {
        throw null;
    }

    /**
     * The setters return this so they can be chained when building the callback.
     */
    public ResponseCallback2 setFailureOnMain(boolean failureOnMain) {
        this.failureOnMain = failureOnMain;
        return this;
    }

    public ResponseCallback2 setResponseOnMain(boolean responseOnMain) {
        this.responseOnMain = responseOnMain;
        return this;
    }

    /**
     * This is final so the thread routing cannot be bypassed, and subclasses implement
     * handleFailure instead.
     */
    @Override
    public final void onFailure(final e_2 call, final IOException e) {
        if (!failureOnMain) {
            handleFailure(call, e);
            return;
        }
        ThreadUtil.runOrPost(new Runnable() {
            @Override
            public void run() {
                handleFailure(call, e);
            }
        });
    }

    @Override
    public final void onResponse(final e_2 call, final d0_2 response) {
        if (!responseOnMain) {
            handleResponse(call, response);
            return;
        }
        ThreadUtil.runOrPost(new Runnable() {
            @Override
            public void run() {
                handleResponse(call, response);
            }
        });
    }
}
