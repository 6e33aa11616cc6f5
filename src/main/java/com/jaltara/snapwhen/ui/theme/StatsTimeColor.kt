/*
 * Maps a time-band key to a color by exact match; golden_before, sunset_moment and blue_hour reuse
 * StatsTheme values.
 */
package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 统计页拍摄时段染色。
 * 不可识别返中性灰。
 */
object StatsTimeColor {
    fun of(code: String): Color = when (code) {
        "sunrise_moment" -> Color(0xFFE8834A)
        "golden_before" -> Color(0xFFF28C38)
        "golden_after" -> Color(0xFFF5B544)
        "sunset_moment" -> Color(0xFFC25E0A)
        "dawn_blue" -> Color(0xFF7C83D9)
        "blue_hour" -> Color(0xFF5B63C4)
        else -> Color(0xFFC9CFDA)
    }
}
