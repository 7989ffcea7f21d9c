/*
 * Turns each submitted event into a saved deposit record, then triggers a report send if the event
 * asks for one. Async tasks queue on one daemon thread, so they are saved in submission order. Any
 * throwable is logged, not rethrown, and a null record skips both the save and the send.
 */
package sync

import app.apm.record.DepositRecordStore
import app.apm.sender.ApmReportSender
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil
import java.util.concurrent.Executors

/**
 * Makes each submitted event's record on one worker thread, stores it, and starts a send when the
 * event asks for one.
 */
class ApmSyncDataManager private constructor() {
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "apm-sync").apply { isDaemon = true } }

    fun submit(wrapper: ApmSyncDataWrapper, async: Boolean) {
        val task = Runnable {
            try {
                val record = wrapper.createRecord() ?: return@Runnable
                DepositRecordStore.save(record)
                if (wrapper.isSyncEnabled) {
                    ApmReportSender.getInstance().trigger()
                }
            } catch (e: Throwable) {
                ApmInternalUtil.logE("ApmSyncDataManager submit failed: $e")
            }
        }
        // With async false, all of this runs on the caller's thread and blocks it until the save
        // and the trigger finish.
        if (async) worker.execute(task) else task.run()
    }

    companion object {
        private val INSTANCE = ApmSyncDataManager()

        @JvmStatic
        fun instance(): ApmSyncDataManager = INSTANCE
    }
}
