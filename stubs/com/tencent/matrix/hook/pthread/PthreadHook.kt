// Stand-in for Matrix's pthread hook (native; see com/tencent/matrix/hook/HookManager.kt): it keeps
// the thread patterns and the stack-shrink setting; hook() marks it committed.
package com.tencent.matrix.hook.pthread

import com.tencent.matrix.hook.AbsHook

class PthreadHook private constructor() : AbsHook() {
    companion object {
        @JvmField
        val INSTANCE = PthreadHook()
    }

    val hookThreads = ArrayList<String>()
    var shrinkConfig: ThreadStackShrinkConfig? = null
        private set

    fun addHookThread(regex: String): PthreadHook = apply { hookThreads.add(regex) }

    fun setThreadStackShrinkConfig(config: ThreadStackShrinkConfig): PthreadHook = apply { shrinkConfig = config }

    fun hook() {
        committed = true
    }

    class ThreadStackShrinkConfig {
        var enabled = false
            private set

        fun setEnabled(enabled: Boolean): ThreadStackShrinkConfig = apply { this.enabled = enabled }
    }
}
