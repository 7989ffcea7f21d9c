package debug

import com.prinevo.infra.apm.APM

/** Reports a caught network error to APM. */
object ErrorLogger {
    fun log(tag: String, name: String?, subName: String?, desc: String?, throwable: Throwable?) {
        runCatching { APM.postError(tag, name, subName, desc, throwable = throwable) }
    }
}
