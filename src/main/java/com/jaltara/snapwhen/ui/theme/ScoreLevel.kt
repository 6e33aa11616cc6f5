/*
 * Maps a numeric score to a label and a color using the same bands.
 */
package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

object ScoreLevel {
    const val EXCELLENT = "强烈建议拍摄"
    const val GOOD = "建议拍摄"
    const val MODERATE = "一般"
    const val POOR = "不建议拍摄"

    const val PUBLISH_THRESHOLD = 68

    /**
     * Bands are checked top-down, so 60 gives GOOD, 76 or more EXCELLENT, and anything under 31,
     * negatives included, POOR.
     */
    fun level(score: Int): String = when {
        score >= 76 -> EXCELLENT
        score >= 56 -> GOOD
        score >= 31 -> MODERATE
        else -> POOR
    }

    /**
     * Same cutoffs as level so label and color match; only the orange band depends on dark.
     */
    fun color(score: Int, dark: Boolean): Color = when {
        score >= 76 -> AppColors.scoreGreen
        score >= 56 -> AppColors.scoreYellow
        score >= 31 -> AppColors.scoreOrange(dark)
        else -> AppColors.scoreRed
    }
}
