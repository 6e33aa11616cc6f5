/*
 * Holds one environment reading for display: its label, a progress value, formatted text, a badge
 * and a colour.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.ui.graphics.Color

data class EnvMetric(
    val label: String,
    val progress: Double,
    val valueText: String,
    val badge: String,
    val color: Color,
)
