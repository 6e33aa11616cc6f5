/*
 * Groups serializable peak time windows: an overall window defaulting to an empty
 * PredictionTimeRange, plus three optional category windows.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoded data may omit any of them; only overallPeak is non-null.
 */
@Serializable
data class PeakMomentData(
    val overallPeak: PredictionTimeRange = PredictionTimeRange(),
    val fireCloudPeak: PredictionTimeRange? = null,
    val sunDiscPeak: PredictionTimeRange? = null,
    val silhouettePeak: PredictionTimeRange? = null
)
