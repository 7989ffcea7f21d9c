package utils

object ValueUtils {
    /** A missing number counts as zero. */
    @JvmStatic
    fun orZero(value: Int?): Int = value ?: 0
}
