/*
 * Repeats the four codes of PuPuErrorCode under CODE_ names with identical values, so the two
 * classes stay interchangeable only while their values match. INSTANCE is the only instance.
 */
package com.prinevo.adkx.http;

public final class PuPuResponseCode{
    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 不确定
     */
    public static final int CODE_INDETERMINATE = -1;
    /**
     * 修改密码错误码
     */
    public static final int CODE_CHANGE_PSWD = 200205;
    /**
     * token disable
     */
    public static final int CODE_BAD_TOKEN = 200304;
    /**
     * 构造函数
     */
    private PuPuResponseCode() {

    }

    public static final PuPuResponseCode INSTANCE = new PuPuResponseCode();
}
