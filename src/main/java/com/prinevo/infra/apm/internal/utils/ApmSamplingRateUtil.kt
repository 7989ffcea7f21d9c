/*
 * Samples a fixed share of devices by mapping each device id to a stable bucket from 0 to 99.
 */
package com.prinevo.infra.apm.internal.utils

import android.content.Context

import androidx.annotation.IntRange

import app.device2.DeviceInfo2

import kotlin.math.abs

internal object ApmSamplingRateUtil {

    @JvmStatic
    fun getDeviceSamplingCode(context: Context): Int {
        val deviceId = DeviceInfo2.getDeviceId(context)
        // The remainder lies in -99..99 and abs folds it into 0..99. With samplingRate 30, buckets
        // 0..29 are sampled, and a rate of 0 samples no device.
        return abs(deviceId.hashCode() % 100)
    }

    @JvmStatic
    fun needSampling(context: Context, @IntRange(from = 0, to = 100) samplingRate: Int): Boolean {
        val deviceSamplingCode = getDeviceSamplingCode(context)
        //采样
        return samplingRate > 0 && deviceSamplingCode < samplingRate
    }
}
