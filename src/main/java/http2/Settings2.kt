package http2

/**
 * Settings of an HTTP/2 peer.
 *
 * Each getter returns the value of its setting, falling back to a default if that setting
 * was unset.
 */
class Settings2 {

    companion object

    /** Bitfield of which settings have values. Logically this is `Set<Integer>`. */
    private var present = 0

    /**
     * Setting values. Logically this is
     * `Map<Integer, int>`.
     */
    private val values = IntArray(10)

    fun isSet(id: Int): Boolean {
        // Kotlin's shl uses only the low five bits of the shift, so ids outside 0..31 wrap, e.g.
        // 33 tests bit 1.
        return present and (1 shl id) != 0
    }

    /**
     * Returns the stored value without checking presence; an id never set reads 0, and an id
     * outside 0..9 throws.
     */
    operator fun get(id: Int): Int {
        return values[id]
    }

    // Setting id 1.
    fun getHeaderTableSize(): Int {
        // -1 when unset.
        return if (present and (1 shl 1) != 0) {
            values[1]
        } else -1
    }

    // Setting id 4.
    fun getMaxConcurrentStreams(): Int {
        return if (present and (1 shl 4) != 0) {
            values[4]
        } else Int.MAX_VALUE
    }

    // Setting id 5.
    fun getMaxFrameSize(defaultValue: Int): Int {
        return if (present and (1 shl 5) != 0) {
            values[5]
        } else defaultValue
    }

    // Setting id 7.
    fun getInitialWindowSize(): Int {
        return if (present and (1 shl 7) != 0) {
            // 65535 when unset.
            values[7]
        } else 65535
    }

    /**
     * Writes {@code other} into this. If any setting is populated by this and {@code other}, the
     * value and flags from {@code other} will be kept.
     */
    fun merge(other: Settings2) {
        // Only ids 0 through 9 can be stored, because values holds 10 entries.
        for (i in 0 until 10) {
            if (other.isSet(i)) set(i, other[i])
        }
    }

    operator fun set(id: Int, value: Int): Settings2 {
        // Ignoring out-of-range ids keeps present free of bits above 9, so size() is at most 10.
        if (id < 0 || id >= values.size) return this // Discard unknown settings.

        present = present or (1 shl id)
        values[id] = value
        return this
    }

    fun size(): Int {
        // Counts the settings that have values, e.g. ids 1 and 4 set gives present = 0b10010 and a
        // size of 2.
        return Integer.bitCount(present)
    }
}
