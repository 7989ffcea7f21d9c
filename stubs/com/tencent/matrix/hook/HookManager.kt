// Stand-in for Tencent Matrix's native hooks (pthread / WebView allocation hooks, .so libraries
// that only load on a phone; not served here): the hooks are queued and committed, nothing is
// hooked.
package com.tencent.matrix.hook

abstract class AbsHook {
    @Volatile
    var committed = false
}

class HookManager private constructor() {
    companion object {
        @JvmField
        val INSTANCE = HookManager()
    }

    private val pending = ArrayList<AbsHook>()

    fun clearHooks(): HookManager = apply { synchronized(pending) { pending.clear() } }

    fun addHook(hook: AbsHook): HookManager = apply { synchronized(pending) { pending.add(hook) } }

    fun commitHooks() {
        synchronized(pending) {
            pending.forEach { it.committed = true }
            pending.clear()
        }
    }
}
