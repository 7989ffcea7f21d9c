/*
 * Checked exception that carries a message and an optional integer code, which callers read back
 * through getCode.
 */
package com.prinevo.adk.exception;

public class LocalHttpException extends Exception {

    /**
     * Stays 0 after the no-argument or message-only constructor, unless setCode assigns it later.
     */
    private int mCode;

    public LocalHttpException() {
        super();
    }

    public LocalHttpException(int code, String msg) {
        super(msg);
        this.mCode = code;
    }

    public LocalHttpException(String msg) {
        super(msg);
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }
}
