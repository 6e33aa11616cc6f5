/*
 * Immutable bundle of everything one hero section needs: badge, title and tip text, accent and tip
 * colors, call-to-action styling, and gradients given as color-and-float pairs, plus nested motion
 * and palette settings.
 */
package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

data class HeroThemeConfig(
    val badgeEmoji: String, val badgeText: String, val title: String, val subtitle: String,
    val accent: Color, val accentDark: Color, val accentLight: Color,
    val ctaText: String, val ctaGradient: List<Pair<Color, Float>>, val ctaShadow: Color,
    val dateSubText: String,
    val tipText: String, val tipBg: Color, val tipBorder: Color, val tipTextColor: Color,
    val gradient: List<Pair<Color, Float>>,
    val motion: HeroMotionConfig,
    val palette: HeroPaletteConfig
)
