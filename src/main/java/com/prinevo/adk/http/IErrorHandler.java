/*
 * Hooks for request failures and non-success response codes; returning true means the caller's
 * default handling is skipped.
 */
package com.prinevo.adk.http;

import android.content.Context;

public interface IErrorHandler {
    boolean handleRequestError(Context context, Throwable t);

    boolean handleResponseError(Context context, int errCode);
}
