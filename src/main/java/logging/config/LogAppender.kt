package logging.config

/** Where log lines go once the SDK is initialised. */
interface LogAppender {
    fun log(level: Int, tag: String?, msg: String?)
    fun colorLog(level: Int, tag: String?, msg: String?)
    fun flush(sync: Boolean)
    fun setFishingActive(active: Boolean)
}
