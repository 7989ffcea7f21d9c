/*
 * Maps a throwable to an IOExceptionType by testing its class against java.net and SSL exception
 * types, then recursing into its cause until a match is found or the chain ends.
 */
package com.prinevo.infra.apm.internal.catcher.net;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

/**
 * 根据异常类型（含其cause链）归类网络错误
 *
 */
@SuppressWarnings("WeakerAccess")
public final class IOExceptionTypeKt {

    public static IOExceptionType getIOExceptionType(Throwable e) {
        // java.net异常
        if (e instanceof UnknownHostException) {
            return IOExceptionType.UNKNOWN_HOST;
        } else if (
                e instanceof ConnectException
                        || e instanceof SocketTimeoutException
        ) {
            // SocketTimeoutException extends InterruptedIOException, so testing it in this earlier
            // branch files socket timeouts as CONNECT instead of INTERRUPTED.
            return IOExceptionType.CONNECT;
        }
        // 握手、协议及中断异常
        else if (e instanceof SSLHandshakeException) {
            return IOExceptionType.HANDSHAKE;
        } else if (e instanceof ProtocolException) {
            return IOExceptionType.PROTOCOL;
        } else if (e instanceof InterruptedIOException) {
            return IOExceptionType.INTERRUPTED;
        }
        // 其他异常，继续检查cause
        else {
            // A null input, reached once the cause chain runs out, returns null rather than OTHER.
            return e == null
                    ? null
                    : getIOExceptionType(e.getCause());
        }
    }

}
