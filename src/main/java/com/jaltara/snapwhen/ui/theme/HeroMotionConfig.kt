/*
 * Immutable holder for the hero animation's tuning numbers; as a data class it gets equality and
 * copy(), so a variant can override single fields.
 */
package com.jaltara.snapwhen.ui.theme

data class HeroMotionConfig(
    val raySpinMs: Int,
    val rayOpacity: Float,
    val coronaPulseMs: Int,
    val cloudDriftMs: Int,
    val mistDriftMs: Int,
    val birdFlapMs: Int,
    val birdBobMs: List<Int>,
    val driftFrom: Float,
    val driftTo: Float,
    val birdBobOffset: Float,
    val birdFlapScaleY: Float,
    val morningStarMs: Int,
)
