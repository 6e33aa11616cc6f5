/*
 * Part of the stand-in server (see StubServer.kt): what it reads off an uploaded photo. The EXIF
 * shooting time (DateTimeOriginal, else DateTime) from the JPEG's APP1 segment, and the photo's
 * colour, from which a plain formula makes the "actual" score:
 *   warm  = share of pixels with hue in 0..60° or 300..360°, saturation > 0.25, brightness > 0.2
 *   score = 100 · (0.7 · warm + 0.3 · mean saturation)
 */
package com.jaltara.snapwhen.stubserver

import java.awt.Color
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

object PhotoCheck {
    class Colour(val warm: Double, val saturation: Double, val brightness: Double) {
        val score: Double get() = (100 * (0.7 * warm + 0.3 * saturation)).clamp().r1()
        val scene: String get() = when {
            warm > 0.35 -> "fire_cloud"
            brightness < 0.25 -> "silhouette"
            warm > 0.1 -> "sun_disc"
            else -> "poor"
        }
    }

    fun colour(bytes: ByteArray): Colour? {
        val img = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: return null
        val step = maxOf(1, minOf(img.width, img.height) / 64)
        var n = 0; var warm = 0; var sat = 0.0; var bright = 0.0
        val hsb = FloatArray(3)
        for (y in 0 until img.height step step) for (x in 0 until img.width step step) {
            val rgb = img.getRGB(x, y)
            Color.RGBtoHSB(rgb shr 16 and 0xFF, rgb shr 8 and 0xFF, rgb and 0xFF, hsb)
            val hue = hsb[0] * 360
            if ((hue <= 60 || hue >= 300) && hsb[1] > 0.25f && hsb[2] > 0.2f) warm++
            sat += hsb[1]; bright += hsb[2]; n++
        }
        return Colour(warm.toDouble() / n, sat / n, bright / n)
    }

    /** "yyyy:MM:dd HH:mm:ss" from the EXIF block, or null when there is none. */
    fun exifDateTime(jpeg: ByteArray): String? {
        var i = 2
        if (jpeg.size < 4 || jpeg[0] != 0xFF.toByte() || jpeg[1] != 0xD8.toByte()) return null
        while (i + 4 < jpeg.size && jpeg[i] == 0xFF.toByte()) {
            val marker = jpeg[i + 1].toInt() and 0xFF
            val len = ((jpeg[i + 2].toInt() and 0xFF) shl 8) or (jpeg[i + 3].toInt() and 0xFF)
            if (marker == 0xE1 && String(jpeg, i + 4, 4, Charsets.US_ASCII) == "Exif") return tiffDate(jpeg, i + 10)
            if (marker == 0xDA) break
            i += 2 + len
        }
        return null
    }

    private fun tiffDate(b: ByteArray, t: Int): String? {
        val little = b[t] == 'I'.code.toByte()
        fun u16(o: Int) = if (little) (b[t + o].toInt() and 0xFF) or ((b[t + o + 1].toInt() and 0xFF) shl 8)
            else ((b[t + o].toInt() and 0xFF) shl 8) or (b[t + o + 1].toInt() and 0xFF)
        fun u32(o: Int) = if (little) u16(o) or (u16(o + 2) shl 16) else (u16(o) shl 16) or u16(o + 2)
        fun entries(ifd: Int): Map<Int, Int> = (0 until u16(ifd)).associate { k ->
            val e = ifd + 2 + 12 * k
            u16(e) to e
        }
        fun ascii(entry: Int): String = String(b, t + u32(entry + 8), 19, Charsets.US_ASCII)
        return runCatching {
            val ifd0 = entries(u32(4))
            val exif = ifd0[0x8769]?.let { entries(u32(it + 8)) }.orEmpty()
            (exif[0x9003] ?: ifd0[0x0132])?.let { ascii(it) }
        }.getOrNull()
    }
}
