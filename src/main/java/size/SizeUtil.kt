package size

object SizeUtil {
    /** The pixel level of a view: its longer side, e.g. 2160 for 1080 x 2160. */
    @JvmStatic
    fun scaleLevel(width: Int, height: Int): Int = maxOf(width, height)
}
