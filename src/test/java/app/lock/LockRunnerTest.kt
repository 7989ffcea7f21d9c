/*
 * Checks that LockRunner, once enabled, reports taking key 2 while key 1 is held as exactly one
 * order error to listeners on the shared LockManager.
 */
package app.lock

import org.junit.Assert.assertEquals
import org.junit.Test

class LockRunnerTest {
    @Test
    fun aLockTakenOutOfOrderIsReportedToTheListener() {
        var orderErrors = 0
        LockManager.getInstance().addLockListener(object : LockManager.LockListener {
            override fun onDeadLock(manager: LockManager) {}
            override fun onLockReleased(manager: LockManager) {}
            override fun onLockOrderError(manager: LockManager) { orderErrors++ }
        })
        LockRunner.enabled = true
        try {
            LockRunner.runWithLock(LockKey("low", 1)) { LockRunner.runWithLock(LockKey("high", 2)) {} }
        } finally {
            // Reset in finally so later tests run with LockRunner off even if the nested call
            // throws.
            LockRunner.enabled = false
        }
        assertEquals(1, orderErrors)
    }
}
