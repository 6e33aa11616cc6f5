/*
 * Serializable record of cape, lifted index, level and level name, activity score and description;
 * the defaults let partial input decode.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConvectiveStability(
    val cape: Double = 0.0,
    val liftedIndex: Double = 0.0,
    val level: String = "",
    val levelName: String = "",
    val activityScore: Double = 0.0,
    val description: String = ""
)
