/*
 * Request that exposes its JsUrl and a string body.
 */
package com.prinevo.jssdk;

public interface IRequest {

    JsUrl getUrl();

    String getBody();

}
