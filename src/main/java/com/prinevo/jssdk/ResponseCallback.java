/*
 * Callback receiving a Response of any data type.
 */
package com.prinevo.jssdk;

public interface ResponseCallback {

    void response(Response<?> response);

}
