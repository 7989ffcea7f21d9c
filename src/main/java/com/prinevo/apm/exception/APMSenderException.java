/*
 * Checked exception that carries nothing but its message string.
 */
package com.prinevo.apm.exception;

public class APMSenderException extends Exception {
    public APMSenderException(String message) {
        super(message);
    }
}
