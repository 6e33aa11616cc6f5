/*
 * Fixed moon-themed colors gathered as constants, with two functions that pick a light or dark
 * variant from a flag; moonColors reads these to build SnapwhenMoonColors.
 */
package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

object MoonColors {
    val Primary = Color(0xFF5B63C4)
    val PrimaryDark = Color(0xFF4338CA)
    val PrimaryLight = Color(0xFF818CF8)

    /**
     * Only primaryLighter and textMoon vary with the dark flag; every other member is one fixed
     * color.
     */
    fun primaryLighter(dark: Boolean): Color =
        if (dark) Color(0xFF232649) else Color(0xFFEEF0FF)

    /**
     * Dark returns the same color as PrimaryLight, light the same as PrimaryDark.
     */
    fun textMoon(dark: Boolean): Color =
        if (dark) Color(0xFF818CF8) else Color(0xFF4338CA)

    val NightStart = Color(0xFF0F1538)
    val nightMid = Color(0xFF1E2556)
    val nightMid2 = Color(0xFF2D3578)
    val NightEnd = Color(0xFF4A5298)

    val FestivalRed = Color(0xFFC2412D)
    val FestivalGold = Color(0xFFD4A853)
    val festivalGoldLight = Color(0xFFF0D99A)

    val moonGoldStart = Color(0xFFFFF8E7)
    /**
     * moonGoldMid equals festivalGoldLight and moonGoldEnd equals FestivalGold.
     */
    val moonGoldMid = Color(0xFFF0D99A)
    val moonGoldEnd = Color(0xFFD4A853)

    val SynergyPerfect = Color(0xFF34B76F)
    val SynergyGood = Color(0xFFF5A623)
    val SynergyMarginal = Color(0xFFE07818)

    /**
     * Alpha 0x29 is 41/255, about 16% white. cardShadow's 0x0A is 10/255, about 4%.
     */
    val GlassOverlay = Color(0x29FFFFFF)
    val cardShadow = Color(0x0A1A2540)

    val discDark = Color(0xFF2A2F55)
}
