/*
 * Morning scene kinds kept as lowercase snake_case string constants; a value matches only if the
 * text is identical.
 */
package com.jaltara.snapwhen.data.model

object MorningSceneType {
    const val SEA_OF_CLOUDS = "sea_of_clouds"
    const val SNOW_PEAK_GOLDEN = "snow_peak_golden"
    const val STEAM_FOG = "steam_fog"
    const val MIST_RAY = "mist_ray"
    const val CLEAR_DAWN = "clear_dawn"
    const val MORNING_GLOW = "morning_glow"
}
