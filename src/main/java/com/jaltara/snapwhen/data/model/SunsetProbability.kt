/*
 * Serializable record of an overall score plus cloud, AQI and visibility scores, each defaulting
 * to zero.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SunsetProbability(
    val overall: Double = 0.0,
    val cloudScore: Double = 0.0,
    val aqiScore: Double = 0.0,
    val visibilityScore: Double = 0.0
)
