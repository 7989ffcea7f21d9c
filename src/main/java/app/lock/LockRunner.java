/*
 * Runs a task while holding the monitor of its LockKey. When enabled is set, it also registers the
 * acquisition with LockManager beforehand and unregisters it in finally, even if the task throws.
 * A null runnable is ignored, and a null key runs the task without any lock.
 */
package app.lock;

public class LockRunner {

    public static boolean enabled;

    public static void runWithLock(LockKey lockKey, Runnable runnable) {
        if (runnable == null) {
            //cannot run with empty runnable.
            return;
        }
        if (lockKey == null) {
            //no lockKey-info, just run it.
            runnable.run();
            return;
        }
        if (enabled) {
            LockManager lockManager = LockManager.getInstance();
            // Registered before the monitor is entered, so a cycle is reported before this thread
            // can block on the key.
            LockState lockState = lockManager.lock(Thread.currentThread(), lockKey);
            synchronized (lockKey) {
                try {
                    runnable.run();
                } finally {
                    lockManager.unlock(lockState, lockKey);
                }
            }
        } else {
            synchronized (lockKey) {
                runnable.run();
            }
        }
    }

}
