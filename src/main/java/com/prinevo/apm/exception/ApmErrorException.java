/*
 * Checked exception carrying a tag, a description and an optional value. The description doubles
 * as the exception message, and the two-argument constructor passes null for the value, so
 * getValue may return null.
 */
package com.prinevo.apm.exception;

public final class ApmErrorException extends Exception {
    private String errTag;
    private String errDesc;
    private String errValue;

    private ApmErrorException(String message){
        super(message);
    }

    public ApmErrorException(String tag, String desc) {
        this(tag, desc, null);
    }

    public ApmErrorException(String tag, String desc, String value) {
        super(desc);
        errTag = tag;
        errDesc = desc;
        errValue = value;
    }

    public final String getDesc() {
        return errDesc;
    }

    public final String getTag() {
        return errTag;
    }

    public final String getValue() {
        return errValue;
    }
}
