/*
 * Starts sampling only when SamplingSwitch is enabled. It initializes AppInitializer, registers
 * the foreground and background listener, then reports the previous run's process record and
 * starts the minute timer.
 */
package com.prinevo.infra.apm.internal.catcher.sampling

import android.app.Application
import app.device2.AppInitializer
import device.SamplingSwitch

/**
 * 采样apm事件采集器
 */
internal object SamplingCatcher {

    @JvmStatic
    fun initialize(app: Application) {
        if (SamplingSwitch.isEnabled()) {
            // 初始化AppInitializer
            AppInitializer.initialize(app)

            // 进程转前后台监听
            SamplingLifecycleUtils.registerActivityLifecycleCallbacks(app)

            // 进程活跃事件采样数据采集初始化
            SamplingActiveTimeHelper.processActiveSamplingInit()
        }
    }
}
