/*
 * Serializable score trend made of per-period points, the average and latest scores, and an
 * insight flag with its text; the defaults let absent keys decode.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsTrend(
    val granularity: String = "",
    val points: List<StatsTrendPoint> = emptyList(),
    val avgScore: Double = 0.0,
    val latestScore: Double = 0.0,
    val insightShow: Boolean = false,
    val insightText: String = ""
)
