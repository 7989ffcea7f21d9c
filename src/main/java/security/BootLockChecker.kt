package security

/**
 * Whether the device's bootloader is locked, from the boot properties; null when they don't say.
 */
object BootLockChecker {
    @JvmStatic
    fun isLocked(): Boolean? {
        val flashLocked = systemProperty("ro.boot.flash.locked")
        if (flashLocked == "1") return true
        if (flashLocked == "0") return false
        return when (systemProperty("ro.boot.verifiedbootstate")) {
            "green", "yellow" -> true
            "orange" -> false
            else -> null
        }
    }

    private fun systemProperty(key: String): String? = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, key) as? String
    } catch (e: Throwable) {
        null
    }
}
