/*
 * Immutable holder for one glow view's text fields and three Compose colors, each with a default
 * value.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.ui.graphics.Color

/**
 * Unset colors stay Color.Unspecified, Compose's "no color" marker.
 */
data class LateGlowView(
    val type: String = "",
    val icon: String = "",
    val title: String = "",
    val reason: String = "",
    val untilText: String = "",
    val textColor: Color = Color.Unspecified,
    val bgColor: Color = Color.Unspecified,
    val accentColor: Color = Color.Unspecified
)
