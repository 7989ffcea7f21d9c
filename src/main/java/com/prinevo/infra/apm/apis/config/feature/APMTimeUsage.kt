/*
 * A feature with no options: configuring it only initializes SamplingCatcher with the application.
 */
package com.prinevo.infra.apm.apis.config.feature

import android.app.Application
import com.prinevo.infra.apm.apis.config.APMFeatureConfig
import com.prinevo.infra.apm.internal.catcher.sampling.SamplingCatcher

/**
 * 耗时工具配置，
 * 该功能没有特殊配置参数
 *
 */
class APMTimeUsage : APMFeatureConfig() {
    override fun config(application: Application) {
        SamplingCatcher.initialize(application)
    }
}
