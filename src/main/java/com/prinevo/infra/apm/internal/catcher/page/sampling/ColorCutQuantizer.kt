package com.prinevo.infra.apm.internal.catcher.page.sampling

/**
 * Groups pixels into colours cut down to 5 bits a channel and counts them, so near colours (a
 * white page with slight noise) fall together; [maxPixelCountSwatch] is the most used colour.
 */
internal class ColorCutQuantizer(pixels: IntArray) {

    class Swatch(val rgb: Int, val pixelCount: Int)

    val maxPixelCountSwatch: Swatch?

    init {
        val histogram = HashMap<Int, Int>()
        for (pixel in pixels) {
            val key = quantize(pixel)
            histogram[key] = (histogram[key] ?: 0) + 1
        }
        maxPixelCountSwatch = histogram.maxByOrNull { it.value }?.let { Swatch(it.key, it.value) }
    }

    private fun quantize(color: Int): Int {
        val r = (color shr 16 and 0xFF) shr 3
        val g = (color shr 8 and 0xFF) shr 3
        val b = (color and 0xFF) shr 3
        return (r shl 10) or (g shl 5) or b
    }
}
