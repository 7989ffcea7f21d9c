package com.prinevo.infra.apm.internal.catcher.net;

import java.util.Map;

/**
 * 网络请求的扩展事件
 */
public interface ExtEvent {


    /**
     * @param respBizErrCode 业务错误码
     * @param respBizErrMsg 业务错误信息
     */
    void responseBizInfo(Integer respBizErrCode, String respBizErrMsg);

    /**
     * 增加请求的重试次数
     */
    void inCreateRetryCount();

    /**
     * 响应的额外信息
     */
    void responseExtInfo(Map<String, Object> extMap);
}
