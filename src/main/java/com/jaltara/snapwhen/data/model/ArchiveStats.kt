/*
 * Immutable, serializable archive statistics; each field defaults to zero or empty, so keys absent
 * from the input still decode.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ArchiveStats(
    val archiveCount: Int = 0,
    val avgActualScore: Double = 0.0,
    val successRate: Double = 0.0,
    val continuousDays: Int = 0,
    val maxActualScore: Double = 0.0,
    val scoreDistribution: List<ScoreDistributionItem> = emptyList(),
    val sunriseCount: Int = 0,
    val sunsetCount: Int = 0
)
