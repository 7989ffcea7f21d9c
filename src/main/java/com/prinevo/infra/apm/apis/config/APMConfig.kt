/*
 * Holds the library's main settings: debug and enable switches, process start times, app
 * credentials, upload host and environment, and the package prefix used to pick focus frames in
 * stack traces.
 */
package com.prinevo.infra.apm.apis.config

class APMConfig {
    companion object {
        // 通用路径
        const val PATH_FOR_UPLOAD = "/owl-client-receiver/receiver/report"
        const val PREFIX_FOCUS_TRACE_DEFAULT = "com.prinevo."
    }

    var isDebug: Boolean = false

    var enable: Boolean = true

    var appRunStartTime: Long = 0L //APP进程启动时间

    var appRunStartElapsedRealtime: Long = 0L //APP进程启动时间（elapsedRealtime）

    var appId: String = ""
    var appSecret: String = ""
    var host: String = "" // 上传Host地址
    var env: String = ""

    var prefixFocusTrace: String = PREFIX_FOCUS_TRACE_DEFAULT //主项目包名，监控函数跟栈的时候，判断比较去焦点异常堆栈
}
