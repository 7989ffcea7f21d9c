/*
 * Holds one process-wide ILogger, created once when the object is first accessed, and exposes it
 * through logger for callers to log and flush with.
 */
package com.prinevo.log

object LoggerManager {
    private val mLoggerImpl : ILogger

    init{
        mLoggerImpl = Logger("", "", "")
    }

    fun init(
        uploadUrl: String,
        logDir: String,
        pubKey: String, //公钥
        debugLoggerEnable : Boolean,
        logUploader: ILogUploader
    ){


    }

    fun isInitiative(init: Boolean){

    }

    fun setLoggable(init: Boolean){

    }

    /**
     * Always returns the same instance built in init.
     */
    val logger: ILogger
        get() = mLoggerImpl

    fun upload(
        start: Long,  //上传日志起始毫秒数
        endMs: Long,  //上传日志结束毫秒数
        extras: Map<String, String>?,  //自定义的参数
        callback: IUploadCallback?
    ) {

    }

    fun cleanLoggerFile() {
        
    }

}
