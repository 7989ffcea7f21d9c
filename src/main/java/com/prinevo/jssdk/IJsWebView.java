/*
 * Web view operations the bridge needs: context, script evaluation, interface registration.
 */
package com.prinevo.jssdk;

import android.content.Context;

public interface IJsWebView {

    Context getContext();

    void evaluateJs(String js);

    void addJsInterface(Object object, String name);

}
