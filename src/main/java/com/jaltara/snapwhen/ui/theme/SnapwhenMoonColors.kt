package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 月相配色 token。
 */
data class SnapwhenMoonColors(
    val isDark: Boolean,
    val primary: Color,
    val primaryDark: Color,
    val primaryLight: Color,
    val primaryLighter: Color,
    val textMoon: Color,
    /** 半透明玻璃层 */
    val glassOverlay: Color,
    /** 卡片阴影 */
    val cardShadow: Color,
    /** 相位表盘深色填充 */
    val discDark: Color,
)
