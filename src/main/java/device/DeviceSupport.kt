package device

import android.app.Application
import android.os.Build

/** Whether the OOM monitor (KOOM) can run on this device: Android 5 to 13 on an ARM CPU. */
object DeviceSupport {
    @JvmStatic
    fun isSupported(app: Application): Boolean =
        Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.TIRAMISU &&
            Build.SUPPORTED_ABIS.firstOrNull()?.startsWith("arm") == true
}
