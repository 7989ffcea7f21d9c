/*
 * Holds mutable OkHttp timeouts, each defaulting to 10 * 1000, plus retry count and retry interval
 * settings.
 */
package com.prinevo.adkx.http

/**
 * okhttp时间设置
 */
class HttpTimer {

    companion object {
        const val MIN_TIMEOUT = 500
    }

    var timeoutCall: Int = 10 * 1000

    var timeoutConnect: Int = 10 * 1000

    var timeoutRead: Int = 10 * 1000

    var timeoutWrite: Int = 10 * 1000

    /*
     * retry config
     */
    // 最多重试次数
    var retryCountMax = 3

    // 重试间隔, 单位毫秒
    var retryInterval = 500
}
