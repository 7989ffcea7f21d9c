/*
 * Unchecked exception that HttpEventListener uses to wrap recording failures before posting them.
 */
package com.prinevo.adk.exception;

public class HttpEventListenerException extends RuntimeException {
    public HttpEventListenerException(String message) {
        super(message);
    }
}
