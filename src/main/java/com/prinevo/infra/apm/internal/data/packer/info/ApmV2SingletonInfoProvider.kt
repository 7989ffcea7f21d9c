/*
 * Holds process-wide values computed on first use and cached in private fields: a random boot id
 * and two memory figures read through DeviceUtil from APM.application.
 */
package com.prinevo.infra.apm.internal.data.packer.info

import android.annotation.SuppressLint
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.internal.utils.DeviceUtil
import java.util.UUID

@SuppressLint("PuPuNaming")
object ApmV2SingletonInfoProvider {

    private var BOOT_ID: String? = null
    private var APP_RUN_MAX_MEM: Int = 0
    private var DEVICE_TOTAL_RAM : Int = 0

    fun getBootId() : String {
        return BOOT_ID ?: run {
            // Without dashes the UUID is 32 hex characters, and substring(17) keeps the last 15,
            // so the id is "abt" plus 15 hex characters, fixed for the life of the process.
            val uuid = UUID.randomUUID().toString().replace("-", "").substring(17)
            ("abt$uuid").apply {
                BOOT_ID = this
            }
        }
    }

    fun getAppRunMaxMem() : Int{
        // Zero means not yet read, so if DeviceUtil returns 0, every call queries it again.
        if (APP_RUN_MAX_MEM == 0) {
            APP_RUN_MAX_MEM = DeviceUtil.getMemoryClass(APM.application)
        }
        return APP_RUN_MAX_MEM
    }

    fun getDeviceTotalRam() : Int {
        if (DEVICE_TOTAL_RAM == 0) {
            DEVICE_TOTAL_RAM = DeviceUtil.getTotalRam(APM.application)
        }
        return DEVICE_TOTAL_RAM
    }
}
