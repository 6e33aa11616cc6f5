/*
 * Holds serializable score statistics as per-range counts plus threshold values, with defaults
 * that let decoding succeed when fields are absent.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsScoreDistribution(
    val ranges: List<StatsScoreRange> = emptyList(),
    val total: Int = 0,
    val highPercent: Double = 0.0,
    val thresholdScore: Double = 0.0,
    val thresholdPos: Double = 0.0,
    val footText: String = ""
)
