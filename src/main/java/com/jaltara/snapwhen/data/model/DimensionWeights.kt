/*
 * Holds five serializable weights; any field missing from decoded input falls back to zero.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DimensionWeights(
    val fireCloud: Double = 0.0,
    val sunDisc: Double = 0.0,
    val seaOfClouds: Double = 0.0,
    val timelapse: Double = 0.0,
    val silhouette: Double = 0.0,
)
