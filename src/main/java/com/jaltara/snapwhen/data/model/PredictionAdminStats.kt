/*
 * Four serializable prediction counts; any count missing from decoded input defaults to zero.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PredictionAdminStats(
    val totalPredictions: Int = 0,
    val todayPredictions: Int = 0,
    val pendingReviewCount: Int = 0,
    val completedReviewCount: Int = 0
)
