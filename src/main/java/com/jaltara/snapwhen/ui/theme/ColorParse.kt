/*
 * Converts a color token, either #-prefixed hex or an rgb()/rgba() form, into a Compose Color,
 * returning the fallback for blank or unparseable input.
 */
package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

private val RGBA_PATTERN = Regex("rgba?\\(\\s*([\\d.]+)\\s*,\\s*([\\d.]+)\\s*,\\s*([\\d.]+)\\s*(?:,\\s*([\\d.]+)\\s*)?\\)")

fun parseColorToken(token: String, fallback: Color = Color.Transparent): Color {
    val trimmed = token.trim()
    if (trimmed.isEmpty()) return fallback

    if (trimmed.startsWith("#")) {
        val hex = trimmed.removePrefix("#")
        return runCatching {
            when (hex.length) {
                // Six digits get full alpha OR'd in, so "#FF8000" becomes 0xFFFF8000; eight digits
                // are read as ARGB, alpha byte first.
                6 -> Color(hex.toLong(16).toInt() or 0xFF000000.toInt())
                8 -> Color(hex.toLong(16).toInt())
                else -> fallback
            }
        }.getOrDefault(fallback)
    }

    val match = RGBA_PATTERN.find(trimmed) ?: return fallback
    val (r, g, b) = match.destructured
    // An unmatched optional alpha group yields an empty string.
    val alpha = match.groupValues[4].takeIf { it.isNotEmpty() }?.toFloatOrNull() ?: 1f
    // A channel such as "1.2.3" matches the pattern but fails toFloat, so it yields the fallback;
    // only alpha is clamped.
    return runCatching {
        Color(
            red = r.toFloat() / 255f,
            green = g.toFloat() / 255f,
            blue = b.toFloat() / 255f,
            alpha = alpha.coerceIn(0f, 1f),
        )
    }.getOrDefault(fallback)
}
