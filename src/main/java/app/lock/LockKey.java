/*
 * Names a lock and gives it an order number for order checks. LockManager and ThreadLockContext
 * use instances as map keys and list entries by identity, because equals and hashCode are not
 * overridden.
 */
package app.lock;

/**
 * 锁名称&锁顺序
 */
public final class LockKey {

    private String name;

    /**
     * 在局部顺序的Index
     */
    private int order = 0;

    public LockKey() {
        setName("");
        setOrder(0);
    }

    public LockKey(String name) {
        setName(name);
        setOrder(0);
    }

    public LockKey(String name, int order) {
        setName(name);
        setOrder(order);
    }

    private void setOrder(int order) {
        this.order = order;
    }

    /**
     * Read by ThreadLockContext.hasOrderViolation.
     */
    int getOrder() {
        return this.order;
    }

    public void setName(String name) {
        // Null becomes "", so toString never prints "null".
        this.name = name;
        if (name == null) {
            this.name = "";
        }
    }

    @Override
    public String toString() {
        return this.name + "(" + this.order + ")";
    }
}
