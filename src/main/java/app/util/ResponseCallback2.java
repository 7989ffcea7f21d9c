/*
 * Adapts an OkHttp Callback so subclasses receive failures and responses through handleFailure and
 * handleResponse. Each result either stays on OkHttp's calling thread or is routed to the main
 * thread through ThreadUtil.runOrPost. By default failures go to the main thread and responses
 * stay put. The flags are read when OkHttp invokes the callback, so the chained setters only
 * matter if applied before then.
 */
package app.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ResponseCallback2 implements Callback {
    private boolean responseOnMain = false;
    private boolean failureOnMain = true;

    // Meant to be overridden by subclasses.
    public void handleFailure(final Call call, final IOException e) {
        // The base versions throw NullPointerException, so a subclass has to override each handler
        // whose path can be reached.
        throw null;
    }

    // Meant to be overridden by subclasses.
    public void handleResponse(final Call call, final Response response) {
        throw null;
    }

    public ResponseCallback2 setFailureOnMain(boolean failureOnMain) {
        this.failureOnMain = failureOnMain;
        return this;
    }

    public ResponseCallback2 setResponseOnMain(boolean responseOnMain) {
        this.responseOnMain = responseOnMain;
        return this;
    }

    @Override
    public final void onFailure(final Call call, final IOException e) {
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
    public final void onResponse(final Call call, final Response response) {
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
