/*
 * Snapshot of the current process and thread identity, built by the factory in the companion
 * object.
 */
package com.prinevo.infra.apm.internal.data.model

import android.os.Process
import app.device2.ProcessNameResolver

class ApmV2ThreadInfo {

    var processId: Int? = null

    var processName: String? = null

    var threadId: Long? = null

    var threadName: String? = null


    companion object {

        /**
         * Reads the calling thread, so the result describes whichever thread calls get, not one
         * fixed thread.
         */
        fun get() : ApmV2ThreadInfo {
            return ApmV2ThreadInfo().apply {
                this.processId = Process.myPid()
                this.processName = ProcessNameResolver.getProcessName(null)
                this.threadId = Thread.currentThread().id
                this.threadName = Thread.currentThread().name
            }
        }
    }
}
