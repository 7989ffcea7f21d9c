/*
 * One thread's held LockKeys in acquisition order. LockManager uses it for reentrancy checks,
 * order checks, and to find the lock above a newly acquired key or the new top after a release.
 */
package app.lock;

import java.util.LinkedList;
import java.util.List;

/**
 * 同步锁上下文
 */
class ThreadLockContext {

    /**
     * 本ThreadLockContext中的Lock顺序
     */
    private List<LockKey> locks = new LinkedList<>();

    boolean addLock(LockKey key) {
        // Duplicates are refused, so the list keeps the order of first acquisition.
        if (!locks.contains(key)) {
            locks.add(key);
            return true;
        }
        return false;
    }

    /**
     * 检查Lock是否有乱序的情况
     *
     * @return 如果乱序返回true，否则返回false
     */
    boolean hasOrderViolation() {
        if (locks.isEmpty() || locks.size() == 1) return false;
        // Compares adjacent pairs from the end. Orders must strictly decrease, except that equal
        // zeros are allowed. For example, [3,1] and [0,0] pass, while [1,3] and [2,2] fail.
        for (int i = locks.size() - 1; i > 0; i--) {
            int current = locks.get(i).getOrder();
            int previous = locks.get(i - 1).getOrder();
            if (previous <= current) {
                if (previous < current) { //0 < 1 < 2 < 3
                    return true;
                } else if (current != 0) { //1 == 1 < 2 < 3
                    return true;
                }
            }
        }
        return false;
    }

    boolean holdsLock(LockKey key) {
        return locks.contains(key);
    }

    LockKey getTopLock() {
        int size = size();
        return size > 0 ? locks.get(size - 1) : null;
    }

    /**
     * 获得上一级的Key
     */
    LockKey getUpperLock(LockKey current) {
        // The caller must pass a key at index 1 or later; a head key gives index -1 and throws.
        return locks.get(locks.indexOf(current) - 1);
    }

    int size() {
        return locks.size();
    }

    void removeLock(LockKey lockKey) {
        locks.remove(lockKey);
    }
}
