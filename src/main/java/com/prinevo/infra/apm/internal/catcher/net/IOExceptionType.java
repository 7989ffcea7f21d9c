/*
 * Enumerates network error categories, each pairing a description with a distinct negative code
 * from -10000 for OTHER down to -10005 for INTERRUPTED; IOExceptionTypeKt picks the category for
 * an exception.
 */
package com.prinevo.infra.apm.internal.catcher.net;

/**
 *  统计网络错误的细化
 *
 */

public enum IOExceptionType {

    OTHER("", -10000),

    UNKNOWN_HOST("DNS解析错误", -10001),

    CONNECT("连接错误", -10002),

    HANDSHAKE("ssl/tls错误", -10003),

    PROTOCOL("协商协议错误", -10004),

    INTERRUPTED("取消或者超时", -10005);

    private final String desc;
    private final int code;

    IOExceptionType(String desc, int code) {
        this.desc = desc;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
