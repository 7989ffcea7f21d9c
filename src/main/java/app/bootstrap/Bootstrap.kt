package app.bootstrap

import android.app.Application
import app.util.ReportHeaderKeys

/**
 * 统一初始化入口：在 Application 中调用 [Bootstrap.init]。
 */
class Bootstrap {
    companion object{
        private var initialized: Boolean = false

        /**
         * 应用级 Application。
         */
        lateinit var application: Application

        /**
         * 保存 Application 并设置上报请求头名称；重复调用时直接返回。
         */
        fun init(app: Application) {
            // Later calls return here, so the first Application and the header names set below
            // stay in place.
            if (isInitialized())
                return
            setInitialized(true)

            application = app

            // These header names are assigned only on the first call to init and are never reset
            // here.
            ReportHeaderKeys.apply {
                sInitKeyHeader1 = "X-Acme-Signature-Version"
                sInitKeyHeader2 = "X-Acme-Signature-Timestamp"
                header3 = "X-Acme-Signature-Value"
                header4 = "X-Acme-Appid"
                header5 = "X-Acme-Encrypt-Payload"
                header6 = "contentMD5"
                header7 = "X-Acme-Gzip-Payload"
                header8 = "Content-Encoding"
                header9 = "gzip"
            }
        }

        fun isInitialized(): Boolean {
            return initialized
        }

        fun setInitialized(flag: Boolean) {
            initialized = flag
        }

    }
}
