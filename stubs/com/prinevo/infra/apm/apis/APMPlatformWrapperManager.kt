// TEMPORARY stand-in for the project's own APM SDK (src/main/java/com/prinevo/infra, issue 4), only
// until that SDK is in the build: DELETE this file when it is. It has just the member the long
// connection calls and writes each error to the log.
package com.prinevo.infra.apm.apis

import android.util.Log

object APMPlatformWrapperManager {
    val defaultWrapper = APMPlatformPostWrapper()
}

class APMPlatformPostWrapper {
    @JvmOverloads
    fun postError(tag: String, name: String? = null, subName: String? = null, desc: String? = null, value: String? = null, throwable: Throwable? = null) {
        Log.e(tag, "APM error $name $subName $desc $value", throwable)
    }
}
