/*
 * Installs native memory hooks once per process on supported devices and records which ones took
 * effect. init is synchronized and checks Initialized, so only the first call on a supported
 * device does any work. It installs the pthread stack-shrink hook, the WebView pre-alloc hook and
 * the Patrons setup, each only if its flag is on. The three public fields are then read to learn
 * which of these were installed.
 */
package com.prinevo.infra.apm.internal.optimizer

import android.app.Application
import android.os.Build
import android.os.Process

import com.alibaba.android.patronus.Patrons
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil
import com.tencent.matrix.hook.HookManager
import com.tencent.matrix.hook.memory.WVPreAllocHook
import com.tencent.matrix.hook.pthread.PthreadHook

/**
 * desc   : 类Matrix的Hooks统一初始化、查询
 */
internal object HooksInitiator {

    /**
     * Set before any hook is installed, so a throw partway through still counts as initialized and
     * later calls do not retry.
     */
    @Volatile
    private var Initialized = false

    /**
     * True only on API 26 or higher and only in a 32-bit process, so 64-bit processes get no
     * hooks.
     */
    private fun isSupport(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O//必须不低于android8
                && !Process.is64Bit()//必须是32位
    }

    @Synchronized
    fun init(app: Application, enablePthread: Boolean, enableWvAlloc: Boolean, enableVmOpt: Boolean) {
        if (Initialized) return
        try {
            if (isSupport()) {
                Initialized = true
                //加载hook环节
                if (enablePthread) {
                    val pthreadOpt = PthreadHook.INSTANCE
                    //对全部线程进行hook
                    pthreadOpt.addHookThread(".*")
                    //线程栈收缩
                    pthreadOpt.setThreadStackShrinkConfig(PthreadHook.ThreadStackShrinkConfig().setEnabled(true))
                    //加载hook
                    pthreadOpt.hook()
                    //记录已加载
                    stackOptInstall = true
                }
                if (enableWvAlloc) {
                    // clearHooks drops hooks already queued in HookManager, so only WVPreAllocHook
                    // is committed here.
                    HookManager.INSTANCE
                        .clearHooks()
                        .addHook(WVPreAllocHook.INSTANCE)
                        .commitHooks()
                    //记录已加载
                    wvAllocOptInstall = true
                }
                if (enableVmOpt) {
                    Patrons.init(app, null)
                    //记录已加载
                    vmOptInstall = true
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            ApmInternalUtil.logE("HooksInitiator error! error:$t")
        }
    }

    var stackOptInstall = false//记录已加载, stack的优化版hook
    var wvAllocOptInstall = false//记录已加载, H5引擎的补充内存hook
    var vmOptInstall = false//记录已加载, VMOpt的统一控制库 做了VM内存和初始化的优化
}
