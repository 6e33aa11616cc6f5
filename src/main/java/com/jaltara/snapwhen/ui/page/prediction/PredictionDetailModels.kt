/*
 * Parses display values for prediction details. cssColor turns CSS-style hex, rgb() and rgba()
 * strings into Compose colours. parseTimeToMinutes turns a time or date-time string into minutes
 * after midnight by way of parseHhmm. Bad input yields Color.Unspecified or null rather than an
 * exception.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.ui.graphics.Color

const val FEEDBACK_DESCRIPTION_MAX = 500

fun cssColor(value: String): Color {
    val v = value.trim()
    if (v.isEmpty()) return Color.Unspecified
    return try {
        when {
            v.startsWith("#") -> {
                val hex = v.removePrefix("#")
                when (hex.length) {
                    // Six hex digits get an opaque FF alpha in front, so #FF8800 becomes
                    // 0xFFFF8800, while eight digits are read as alpha first.
                    6 -> Color(("FF$hex").toLong(16))
                    8 -> Color(hex.toLong(16))
                    else -> Color.Unspecified
                }
            }
            v.startsWith("rgba(") || v.startsWith("rgb(") -> {
                val body = v.substringAfter('(').substringBefore(')')
                val nums = body.split(',').map { it.trim() }
                if (nums.size >= 3) {
                    val r = nums[0].toFloat()
                    val g = nums[1].toFloat()
                    val b = nums[2].toFloat()
                    val a = nums.getOrNull(3)?.toFloat() ?: 1f
                    // Channels given as 0–255 are scaled to 0–1, so rgb(255,0,0) gives (1, 0, 0).
                    // Alpha is already 0–1, is clamped, and defaults to 1.
                    Color(r / 255f, g / 255f, b / 255f, a.coerceIn(0f, 1f))
                } else {
                    Color.Unspecified
                }
            }
            else -> Color.Unspecified
        }
    } catch (_: Exception) {
        Color.Unspecified
    }
}

fun parseTimeToMinutes(time: String): Int? {
    val hhmm = parseHhmm(time)
    if (hhmm.isEmpty()) return null
    val parts = hhmm.split(":")
    if (parts.size != 2) return null
    val h = parts[0].toIntOrNull() ?: return null
    val m = parts[1].toIntOrNull() ?: return null
    // An out-of-range hour or minute is rejected; "18:45" gives 18 × 60 + 45 = 1125.
    if (h !in 0..23 || m !in 0..59) return null
    return h * 60 + m
}

// Takes the HH:mm part of a "date time" string, or the first five characters of a time string.
fun parseHhmm(raw: String): String {
    if (raw.isEmpty()) return ""
    return when {
        // Characters 11 to 15 are taken as HH:mm, which assumes a ten-character date, then a
        // space, then the time.
        raw.length >= 16 && raw.contains(' ') -> raw.substring(11, 16)
        raw.length <= 5 -> raw
        else -> raw.substring(0, 5)
    }
}
