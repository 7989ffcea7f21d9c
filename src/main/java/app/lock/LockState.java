/*
 * Carries the thread context and reentrancy flag from lock() to the matching unlock().
 */
package app.lock;

/**
 * Lock状态，用于Lock/UnLock之间传递上下文信息
 */
class LockState {

    public ThreadLockContext context;

    /**
     * 是否是重入Lock
     */
    public boolean reentrant;
}
