/*
 * Integer constants for a few HTTP status codes, shared by anything implementing or referencing
 * it.
 */
package com.prinevo.adk.http;

public interface HttpStatus {

    /** 200 */
    int HTTP_OK = 200;

    /** 404 */
    int HTTP_NOT_FOUND = 404;

    /** 101 */
    int HTTP_SWITCHING_PROTOCOLS = 101;

    /** 501  */
    int HTTP_NOT_IMPLEMENTED = 501;

    /** 500  */
    int HTTP_INTERNAL_SERVER_ERROR = 500;
}
