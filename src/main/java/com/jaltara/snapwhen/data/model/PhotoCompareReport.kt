/*
 * Holds a serializable comparison of a predicted score with an actual score, plus scene,
 * difference, analysis text, tags and bar metrics.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits any of them still builds a report,
 * with tags and barMetrics left null.
 */
@Serializable
data class PhotoCompareReport(
    val predictedScore: Double = 0.0,
    val actualScore: Double = 0.0,
    val actualScene: String = "",
    val scoreDiff: Double = 0.0,
    val analysis: String = "",
    val tags: List<String>? = null,
    val barMetrics: List<BarMetric>? = null
)
