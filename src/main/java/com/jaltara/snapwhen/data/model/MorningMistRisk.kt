/*
 * Morning mist risk levels kept as plain string constants, not an enum, so values are compared as
 * text.
 */
package com.jaltara.snapwhen.data.model

object MorningMistRisk {
    const val NONE = "none"
    const val MARGINAL = "marginal"
    const val ABOVE_SEA_OF_CLOUDS = "above_sea_of_clouds"
    const val IN_MIST_LIGHT = "in_mist_light"
    const val ENGULFED = "engulfed"
}
