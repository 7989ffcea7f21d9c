// Stand-in for Matrix's WebView pre-allocation hook (native; see com/tencent/matrix/hook/HookManager.kt).
package com.tencent.matrix.hook.memory

import com.tencent.matrix.hook.AbsHook

class WVPreAllocHook private constructor() : AbsHook() {
    companion object {
        @JvmField
        val INSTANCE = WVPreAllocHook()
    }
}
