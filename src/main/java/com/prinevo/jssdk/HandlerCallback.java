/*
 * Hooks called around handling a JsUrl request, with indexed argument access.
 */
package com.prinevo.jssdk;

public interface HandlerCallback {

    Object beforeHandle(JsUrl jsRequest);

    Object getArgument(int index);

    void afterHandle(JsUrl jsRequest);

}
