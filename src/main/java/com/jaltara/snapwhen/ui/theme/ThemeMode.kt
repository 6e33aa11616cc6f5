/*
 * Maps the dark-mode flag to an int: true gives 1, false 0.
 */
package com.jaltara.snapwhen.ui.theme

/**
 * 主题模式派生函数，返回 LIGHT / DARK。
 */
object ThemeMode {
    const val LIGHT = 0
    const val DARK = 1

    fun of(darkModeEnabled: Boolean): Int = if (darkModeEnabled) DARK else LIGHT
}
