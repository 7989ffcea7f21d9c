package app.checker

import android.content.Context
import android.content.pm.ApplicationInfo

object ApplicationChecker {
    /** True when the app is built debuggable. */
    fun isAppDebug(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
