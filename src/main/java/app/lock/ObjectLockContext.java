/*
 * Graph node for one LockKey in LockManager. It holds the keys that sat directly above this key in
 * threads that acquired it, plus a count of outstanding non-reentrant acquisitions.
 */
package app.lock;

import java.util.LinkedList;

/**
 * 同步锁上下文
 */
class ObjectLockContext {

    /**
     * 上一级的Lock，用于判断Lock乱序
     */
    private LinkedList<LockKey> locks = new LinkedList<>();

    /**
     * 锁对象被引用计数，用于判断回收时机
     */
    int refCount = 1;

    void addLock(LockKey key) {
        // Each upper key is kept once, so repeating the same nesting adds no duplicate edge.
        if (!locks.contains(key)) {
            locks.add(key);
        }
    }

    /**
     * 获得当前锁对象的局部顺序
     */
    LinkedList<LockKey> getLocks() {
        return locks;
    }

    public boolean isEmpty() {
        return locks.size() == 0;
    }

    void removeLock(LockKey lockKey) {
        locks.remove(lockKey);
    }
}
