package app.device2

/**
 * The app's modules and its clock. The clock is the local time corrected by the offset to the
 * server's time, once a server time has been picked up with [setServerTime].
 */
class ModuleRegistry {
    fun now(): Long = System.currentTimeMillis() + offsetMillis

    fun nowMillis(): Long = now()

    fun currentTime(): Long = now()

    companion object {
        @Volatile
        private var offsetMillis = 0L

        @JvmField
        val instance = ModuleRegistry()

        val clock: ModuleRegistry get() = instance

        fun now(): Long = instance.now()

        fun currentTimeMillis(): Long = instance.now()

        fun setServerTime(serverTimeMillis: Long) {
            offsetMillis = serverTimeMillis - System.currentTimeMillis()
        }

        /** No module of this app registers itself at start; the clock needs no start. */
        fun registerModules() {
        }

        fun startModules() {
        }
    }
}
