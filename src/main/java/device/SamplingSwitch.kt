package device

/** Turns the active-time sampling on or off; on unless switched off. */
object SamplingSwitch {
    @Volatile
    private var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
