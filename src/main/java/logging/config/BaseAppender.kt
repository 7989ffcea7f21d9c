package logging.config

/**
 * Filters by level (lines below [level] are dropped) and, for colour logs, by [allowedTags] (null
 * admits every tag), then hands each line to [writeLog]; the appender itself puts its lines in
 * logcat when [printToConsole].
 */
abstract class BaseAppender(
    protected val enabled: Boolean,
    private val level: Int,
    protected val printToConsole: Boolean,
    private val allowedTags: List<String>?,
) : LogAppender {

    open fun isEnabled(): Boolean = enabled

    abstract fun writeLog(level: Int, tag: String?, msg: String?)

    override fun log(level: Int, tag: String?, msg: String?) {
        if (!isEnabled() || level < this.level) return
        writeLog(level, tag, msg)
    }

    override fun colorLog(level: Int, tag: String?, msg: String?) {
        if (allowedTags == null || tag in allowedTags) log(level, tag, msg)
    }

    override fun flush(sync: Boolean) {}

    /** Fishing reads the log files, so what is buffered is written out first. */
    override fun setFishingActive(active: Boolean) {
        if (active) flush(true)
    }

    /** Called by the SDK that the appender writes for; this base needs nothing from it. */
    open fun attach(sdk: LogSdkApi) {}
}
