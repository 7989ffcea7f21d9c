// TEMPORARY stand-in for two utilities of the project's own APM SDK (src/main/java/com/prinevo/infra/
// apm/internal/utils, issue 4), only until that SDK is in the build: DELETE this file when it is.
package com.prinevo.infra.apm.internal.utils

import android.content.Context
import app.device2.DeviceInfo2
import com.google.gson.Gson
import kotlin.math.abs

object JsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun toJson(o: Any?): String = gson.toJson(o)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>?): T? = gson.fromJson(json, clazz)
}

object ApmSamplingRateUtil {
    @JvmStatic
    fun needSampling(context: Context, samplingRate: Int): Boolean =
        samplingRate > 0 && abs(DeviceInfo2.getDeviceId(context).hashCode() % 100) < samplingRate
}
