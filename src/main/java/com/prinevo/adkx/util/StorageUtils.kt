package com.prinevo.adkx.util

import android.os.Environment
import android.os.StatFs

object StorageUtils {
    /**
     * Bytes free for the app on the internal data partition.
     */
    fun getRemainInternalStorageSize(): Long {
        return StatFs(Environment.getDataDirectory().path).availableBytes
    }
}
