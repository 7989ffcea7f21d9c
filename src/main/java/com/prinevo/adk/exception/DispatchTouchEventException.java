/*
 * Unchecked exception that carries only a message, so callers need no throws clause.
 */
package com.prinevo.adk.exception;

public class DispatchTouchEventException extends RuntimeException {
    public DispatchTouchEventException(String message) {
        super(message);
    }
}
