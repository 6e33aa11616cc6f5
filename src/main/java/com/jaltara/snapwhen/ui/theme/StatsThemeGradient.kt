package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 模板主题 → 海报渐变。
 * 无命中主题名 → 两色兜底渐变。
 */
object StatsThemeGradient {
    /** themeCode → (色, 位置 0..1)。 */
    fun colorsOf(themeCode: String): List<Pair<Color, Float>> = when (themeCode) {
        "burn_glow" -> listOf(
            Color(0xFFF97316) to 0.00f, Color(0xFFD2424A) to 0.55f, Color(0xFFA32E6E) to 1.00f,
        )
        "golden_peak" -> listOf(
            Color(0xFFD9B44A) to 0.00f, Color(0xFFB8860B) to 0.60f, Color(0xFF8A6106) to 1.00f,
        )
        "dawn_pink" -> listOf(
            Color(0xFFF08CA8) to 0.00f, Color(0xFFE8865C) to 0.55f, Color(0xFFC2610A) to 1.00f,
        )
        "dusk_gold" -> listOf(
            Color(0xFFF0A63C) to 0.00f, Color(0xFFD96A10) to 0.60f, Color(0xFFA64B08) to 1.00f,
        )
        "blues" -> listOf(
            Color(0xFF6E77D9) to 0.00f, Color(0xFF3B4A8C) to 0.55f, Color(0xFF1F2A4D) to 1.00f,
        )
        "sea_cloud" -> listOf(
            Color(0xFF5BB8E8) to 0.00f, Color(0xFF2E86C1) to 0.60f, Color(0xFF1B5E8C) to 1.00f,
        )
        else -> listOf(
            Color(0xFFC2540A) to 0.00f, Color(0xFF8E3A05) to 1.00f,
        )
    }
}
