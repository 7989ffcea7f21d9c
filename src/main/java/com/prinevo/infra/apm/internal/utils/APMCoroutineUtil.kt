/*
 * Launches a Runnable on Dispatchers.IO in GlobalScope and returns at once; a null runnable is
 * ignored.
 */
package com.prinevo.infra.apm.internal.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object APMCoroutineUtil {

    /**
     * 在IO线程中执行
     */
    fun dispatchToIO(runnable: Runnable?) {
        runnable?.let {
            GlobalScope.launch(Dispatchers.IO) {
                it.run()
            }
        }
    }
}
