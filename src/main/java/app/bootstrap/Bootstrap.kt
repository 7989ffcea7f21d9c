/*
 * Keeps one process-wide Application reference in a companion object and, on the first init call,
 * fills the ReportHeaderKeys fields with the header names used for report requests; later calls
 * return at once.
 */
package app.bootstrap

import android.app.Application
import app.util.ReportHeaderKeys

/**
 * 统一初始化入口：在 Application 中调用 [Bootstrap.init]。
 */
class Bootstrap {
    companion object{
        /**
         * Guards init; once it is true, init leaves application and every header key as they are.
         */
        private var initialized: Boolean = false

        /**
         * 应用级 Application。
         */
        lateinit var application: Application

        /**
         * 保存 Application 并设置上报请求头名称；重复调用时直接返回。
         */
        fun init(app: Application) {
            if (isInitialized())
                return
            setInitialized(true)

            application = app

            run {
                ReportHeaderKeys.header1 = "X-Acme-Signature-Version"
                ReportHeaderKeys.header2 = "X-Acme-Signature-Timestamp"
                ReportHeaderKeys.header3 = "X-Acme-Signature-Value"
                ReportHeaderKeys.header4 = "X-Acme-Appid"
                ReportHeaderKeys.header5 = "X-Acme-Encrypt-Payload"
                ReportHeaderKeys.header6 = "contentMD5"
                ReportHeaderKeys.header7 = "X-Acme-Gzip-Payload"
                ReportHeaderKeys.header8 = "Content-Encoding"
                ReportHeaderKeys.header9 = "gzip"
            }
        }

        fun isInitialized(): Boolean {
            return initialized
        }

        /**
         * Passing false lets the next init call run again and overwrite application and every
         * header key.
         */
        fun setInitialized(flag: Boolean) {
            initialized = flag
        }

    }
}
