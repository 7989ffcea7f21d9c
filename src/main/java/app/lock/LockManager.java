/*
 * Process-wide tracker of lock acquisition order, used to report deadlock cycles and order
 * violations. Each thread has a ThreadLockContext listing the keys it holds in order. Each held
 * key has an ObjectLockContext listing the keys that were directly above it when threads acquired
 * it, which forms a graph of edges. lock() must run before the key's monitor is entered, and its
 * LockState must be passed to the matching unlock(). All map and graph updates happen under this
 * manager's monitor. Listeners are called while that monitor is held.
 */
package app.lock;

import com.prinevo.infra.apm.internal.utils.ApmInternalUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Lock管理器
 */
public class LockManager {

    /**
     * 当前线程的Lock上下文Map
     */
    private HashMap<Thread, ThreadLockContext> threadContexts = new HashMap<>();

    /**
     * 当前Lock对象的Lock上下文Map
     */
    private HashMap<LockKey, ObjectLockContext> lockContexts = new HashMap<>();

    /**
     * DeadLock监听列表
     */
    private List<LockListener> listeners = new LinkedList<>();

    /**
     * Eagerly created single instance shared by every LockRunner call.
     */
    private static LockManager instance = new LockManager();

    /**
     * 当ThreadLockContext加入新的Lock时，检查是否成环（需要翻一遍历史记录）
     *
     * @param objLockContext 新的Lock
     * @param newLock        下一个Lock
     * @return 如果成环则返回true
     */
    private boolean findDeadLock(ObjectLockContext objLockContext, LockKey newLock) {
        // Returns true if any key recorded above newLock can reach newLock again by following
        // recorded edges, which means the order forms a cycle.
        List<LockKey> locks = objLockContext.getLocks();
        for (int i = 0; i < locks.size(); i++) {
            LockKey head = locks.get(i);
            if (hasCycle(head, newLock)) // 判断从head到newLock有没有路径可达，如果有，就是D-List了
                return true;
        }
        logDebug("DeadLock not find on " + newLock.toString());
        return false;
    }

    /**
     * Depth-first search along upper-lock edges from lock. For example, suppose another thread
     * holds B and then A, so A's context lists B. If this thread now takes B while holding A,
     * hasCycle(A,B) visits A's list, reaches hasCycle(B,B), reports the deadlock and returns true.
     */
    private boolean hasCycle(LockKey lock, LockKey target) {
        if (lock == target) {
            logError("[必看]find DeadLock " + target.toString() + " at " + Thread.currentThread().getId());
            // Runs inside lock()'s synchronized block, so listeners must not call back into this
            // manager's locking methods from another thread and wait for it.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onDeadLock(this);
            }
            return true;
        } else {
            ObjectLockContext context = lockContexts.get(lock); // 获得当前节点的查询记录
            List<LockKey> locks = context.getLocks();
            for (int i = 0; i < locks.size(); i++) {
                if (hasCycle(locks.get(i), target)) { // 递归子节点
                    return true;
                }
            }
        }
        return false;
    }

    public static LockManager getInstance() {
        return instance;
    }

    public synchronized void addLockListener(LockListener listener) {
        listeners.add(listener);
    }

    private void logDebug(String msg) {
        // 调试日志已关闭
    }

    private void logError(String msg) {
        ApmInternalUtil.INSTANCE.logE("ProcessLockManager " + msg);
    }

    /**
     * Works out reentrancy for the thread, then for a first-time acquisition records the key,
     * checks order, adds the edge from the key to the lock held directly above it, and searches
     * for a cycle.
     */
    LockState lock(Thread thread, LockKey key) {
        LockState state = new LockState();
        ThreadLockContext threadContext;

        synchronized (this) {
            logDebug("Lock " + key.toString());
            threadContext = threadContexts.get(thread);
            if (null == threadContext) {
                threadContext = new ThreadLockContext();
                threadContexts.put(thread, threadContext);
                state.reentrant = false; // 从未在本Thread，进行首次Lock，非重入
                logDebug("new ThreadLocksContext for " + thread.getId());
            } else {
                // A key the thread already holds counts as reentrant; reentrant acquisitions leave
                // both maps and refCount untouched.
                state.reentrant = threadContext.holdsLock(key);  // 判断Lock是否有重入
                logDebug("reuse ThreadLocksContext for " + thread.getId());
            }

            if (!state.reentrant/*非重入Lock*/) {
                threadContext.addLock(key/*用于线程本地环检查*/);
                if (threadContext.hasOrderViolation()) {
                    for (int i = 0; i < listeners.size(); i++)
                        listeners.get(i).onLockOrderError(this);
                }

                ObjectLockContext objContext = null;
                // Size 1 means this key is the thread's only lock, so no edge exists. With [A,B],
                // B is not the head and its edge points to A.
                boolean headLock = threadContext.size() == 1; //是头Lock，之前并没有重入Lock

                if (headLock) logDebug("ThreadLocksContext " + thread.getId() + " at head lock " + key.toString());
                else logDebug("ThreadLocksContext " + thread.getId() + " at tail lock " + key.toString());

                objContext = lockContexts.get(key);/*用于全局环检查*/
                if (objContext != null/*该Lock已经有持有者*/) {
                    // Counts one more non-reentrant holder. unlock decrements the count, and the
                    // entry is removed when it reaches zero.
                    objContext.refCount++;
                    logDebug("reuse ObjLockContext for " + key.toString());
                    // Both branches add the edge and search for a cycle when the key is not the
                    // head lock; emptiness only changes the debug message.
                    if (objContext.isEmpty()/*没有局部Lock顺序*/) {
                        if (!headLock/*非头Lock*/) {
                            objContext.addLock(threadContext.getUpperLock(key));
                            logDebug("曾经某处的top lock，不再top了 " + key.toString());
                            findDeadLock(objContext, key); // 对于非本持有者的，增加局部顺序，检查是否构成环
                        }
                    } else {
                        if (!headLock) {
                            objContext.addLock(threadContext.getUpperLock(key));
                            logDebug("一个非 top 的lock，再度不是top " + key.toString());
                            findDeadLock(objContext, key);
                        }
                    }
                } else {
                    // A new entry starts with refCount 1 for this acquisition.
                    objContext = new ObjectLockContext();
                    lockContexts.put(key, objContext);
                    logDebug("global add " + key.toString());
                    if (!headLock/*非头Lock*/) {
                        objContext.addLock(threadContext.getUpperLock(key));
                        logDebug("add lock " + key.toString() + " upper:" + threadContext.getUpperLock(key).toString());
                    }
                }
            } else {
                logDebug("ThreadLocksContext " + thread.getId() + " reLock(isReentrant) " + key.toString());
            }
        }

        state.context = threadContext;

        return state;
    }

    /**
     * A reentrant release does nothing. Otherwise it drops the key from the thread, removes one
     * edge, decrements refCount and cleans up the maps.
     */
    void unlock(LockState state, LockKey key) {
        if (state.reentrant/*重入Lock*/) {
            logDebug("UnLock(isReentrant) " + key.toString());
            return;
        } else {
            synchronized (this) {
                logDebug("UnLock " + key.toString());
                state.context.removeLock(key);/*用于线程本地环检查*/

                // After removal, the thread's new top lock is the key that was directly above; the
                // edge from key to it is removed.
                LockKey topLock = state.context.getTopLock();
                ObjectLockContext oCtxt = lockContexts.get(key);
                if (topLock != null) {
                    oCtxt.removeLock(topLock);/*更新局部Lock顺序*/
                } else {
                    // The thread holds no tracked locks any more, so its context is discarded and
                    // the next lock() creates a fresh one.
                    threadContexts.remove(Thread.currentThread());
                    logDebug("global remove lockChain: " + key.toString() + " for thread:" + Thread.currentThread().toString());
                }

                oCtxt.refCount--;
                // At zero no thread holds the key; if edges still remain, listeners are told
                // through onLockReleased.
                if (oCtxt.refCount == 0/*没有Thread持有该Lock*/) {
                    lockContexts.remove(key); /*用于全局环检查*/
                    logDebug("global remove lock: " + key.toString() + " from thread:" + Thread.currentThread().toString());
                    if (oCtxt.getLocks().size() != 0/*线程Lock顺序被破坏*/) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onLockReleased(this);
                        }
                    }
                }
            }
        }
    }

    public interface LockListener {
        void onDeadLock(LockManager manager);

        void onLockReleased(LockManager manager);

        void onLockOrderError(LockManager manager);
    }
}
