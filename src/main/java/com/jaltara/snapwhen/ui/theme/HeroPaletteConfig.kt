/*
 * Immutable color set for the hero scene; each gradient is a list of Color and Float pairs, while
 * the cloud, mist and mountain entries are plain color lists.
 */
package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

data class HeroPaletteConfig(
    val sunGradient: List<Pair<Color, Float>>,
    val sunShadow: Color,
    val rayGradient: List<Pair<Color, Float>>,
    val coronaGradient: List<Pair<Color, Float>>,
    val atmosphereGradient: List<Pair<Color, Float>>,
    val horizonGradient: List<Pair<Color, Float>>,
    val cloudColors: List<Color>,
    val mistColors: List<Color>,
    val mountainColors: List<Color>,
    val birdStroke: Color,
)
