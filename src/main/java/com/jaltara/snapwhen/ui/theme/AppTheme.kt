package com.jaltara.snapwhen.ui.theme

import androidx.compose.runtime.Composable

/**
 * 全局 Theme 访问入口。用法：
 *
 * ```
 * val onSurface = AppTheme.colors.textPrimary
 * ```
 */
object AppTheme {
    /** 语义颜色，取自 [LocalSnapwhenColors]。 */
    val colors: SnapwhenColors
        /**
         * Readable only during composition. Falls back to light colours when nothing is provided.
         */
        @Composable
        get() = LocalSnapwhenColors.current

    /** 月亮类视觉专用颜色，取自 LocalSnapwhenMoonColors。 */
    val moonColors: SnapwhenMoonColors
        @Composable
        get() = LocalSnapwhenMoonColors.current

    /** 当前是否深色模式。 */
    val isDark: Boolean
        /**
         * Reads the same local as colors, so it always agrees with them.
         */
        @Composable
        get() = LocalSnapwhenColors.current.isDark
}
