package com.prinevo.adkx.http.interceptor;

import com.prinevo.adkx.http.core.StateHandler;

/**
 * 公共错误处理
 */
public interface ErrorHandler {
    /**
     * @param stateHandler 请求状态管理
     * @param code 错误码
     * @param message 错误提示
     * @param throwable throwable
     * @return 是否已处理
     */
    boolean handle(StateHandler stateHandler, int code, String message, Throwable throwable);
}
