/*
 * Holds one summary of shooting statistics: counts, rates each paired with a StatsDelta, work
 * scores, and a summary text.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode JSON that omits any field.
 */
@Serializable
data class StatsOverview(
    val shootCount: Int = 0,
    val shootDelta: StatsDelta = StatsDelta(),
    val predictionCount: Int = 0,
    val actualRate: Double = 0.0,                  // 실제 감지율
    val actualRateDelta: StatsDelta = StatsDelta(),
    val photoRate: Double = 0.0,                   // 사진 확보율
    val photoRateDelta: StatsDelta = StatsDelta(),
    val avgWorkScore: Double = 0.0,                // 평균 촬영점수
    val bestWorkScore: Double = 0.0,
    val summaryText: String = ""
)
