// Stand-in for glide-transformations' BlurTransformation: a box blur of the given radius (two
// horizontal and vertical passes) drawn into a bitmap from Glide's pool; see README.
package jp.wasabeef.glide.transformations

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BlurTransformation(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        var pixels = IntArray(width * height)
        var buffer = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)
        repeat(2) {
            // Rows, then columns; each pass reads pixels and writes buffer, then the two swap.
            blurLines(pixels, buffer, height, width, width, 1)
            var swap = pixels; pixels = buffer; buffer = swap
            blurLines(pixels, buffer, width, height, 1, width)
            swap = pixels; pixels = buffer; buffer = swap
        }
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * Averages each pixel with radius neighbours on either side along its line (edges repeat).
     * Line i starts at i * lineStride; its pixels are step apart.
     */
    private fun blurLines(src: IntArray, dst: IntArray, lines: Int, length: Int, lineStride: Int, step: Int) {
        val window = 2 * radius + 1
        for (line in 0 until lines) {
            val base = line * lineStride
            var a = 0
            var r = 0
            var g = 0
            var b = 0
            for (i in -radius..radius) {
                val p = src[base + i.coerceIn(0, length - 1) * step]
                a += p ushr 24; r += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
            }
            for (i in 0 until length) {
                dst[base + i * step] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                val out = src[base + (i - radius).coerceIn(0, length - 1) * step]
                val next = src[base + (i + radius + 1).coerceIn(0, length - 1) * step]
                a += (next ushr 24) - (out ushr 24)
                r += ((next shr 16) and 0xff) - ((out shr 16) and 0xff)
                g += ((next shr 8) and 0xff) - ((out shr 8) and 0xff)
                b += (next and 0xff) - (out and 0xff)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$radius".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean = other is BlurTransformation && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() + radius * 1000

    private companion object {
        const val ID = "jp.wasabeef.glide.transformations.BlurTransformation."
    }
}
