// Stand-in for Alibaba Patrons (native VM-memory tuning library; not served): init only records
// that it was asked for.
package com.alibaba.android.patronus

import android.content.Context

object Patrons {
    @Volatile
    var initialized = false
        private set

    @JvmStatic
    fun init(context: Context, config: Any?): Int {
        initialized = true
        return 0
    }
}
