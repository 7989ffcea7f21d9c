/*
 * Groups integer error codes as static constants. The private constructor leaves INSTANCE as the
 * only object, and it carries no state. PuPuResponseCode repeats the same four values.
 */
package com.prinevo.adkx.http;

public final class PuPuErrorCode {
    /**
     * 成功
     */
    public static final int ERRCODE_SUCCESS = 0;
    /**
     * 不确定
     */
    public static final int ERRCODE_INDETERMINATE = -1;
    /**
     * 修改密码错误码
     */
    public static final int ERRCODE_CHANGE_PSWD = 200205;
    /**
     * token disable
     */
    public static final int ERRCODE_BAD_TOKEN = 200304;

    private PuPuErrorCode() {

    }

    public static final PuPuErrorCode INSTANCE = new PuPuErrorCode();
}
