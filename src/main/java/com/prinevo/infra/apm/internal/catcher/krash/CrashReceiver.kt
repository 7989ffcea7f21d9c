/*
 * Reports an uncaught Java exception as a CRASH deposit record, then passes it to the handler this
 * receiver was chained in front of.
 */
package com.prinevo.infra.apm.internal.catcher.krash

import app.apm.record.DepositRecordStore
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.catcher.activity.ActivityLifecycleCatcher
import com.prinevo.infra.apm.internal.data.APMDepositRecordCreator
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2CrashJavaPackProvider
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong

internal class CrashReceiver : Thread.UncaughtExceptionHandler {
    @JvmField
    var enable: Boolean = true
    @JvmField
    var nextReceiver: Thread.UncaughtExceptionHandler? = null
    var handled = AtomicLong(0)

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // This early return also skips nextReceiver, so such a timeout goes no further down the
        // chain.
        if (thread.name == "FinalizerWatchdogDaemon" && ex is TimeoutException
            && !ActivityLifecycleCatcher.existResumeActivity()
        ) {
            // Finalizer timeouts while no activity is resumed are not reported
            return
        }
        // The counter lets a receiver report only its first exception. Later exceptions, and every
        // exception while the receiver is disabled, are only forwarded.
        if (enable && handled.incrementAndGet() == 1L) {
            APMDepositRecordCreator
                .createDepositRecord(
                    ApmV2CrashJavaPackProvider(ex).pack(), APMEventType.CRASH.type)
                .run(DepositRecordStore::send)
        }
        val receiver = nextReceiver
        if (receiver != null) {
            receiver.uncaughtException(thread, ex)
        }
    }
}
