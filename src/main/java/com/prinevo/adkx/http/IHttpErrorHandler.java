/*
 * Contract with one callback that receives a context, a response code and a message, and returns a
 * boolean.
 */
package com.prinevo.adkx.http;

import android.content.Context;

public interface IHttpErrorHandler {
    boolean onResponseError(Context context, Integer code, String Message);
}
