/*
 * Groups four peak time windows with a text description for serialization.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing serialized fields decode to TimeWindow() or an empty
 * description.
 */
@Serializable
data class PeakMoment(
    val fireCloudPeak: TimeWindow = TimeWindow(),
    val sunDiscPeak: TimeWindow = TimeWindow(),
    val silhouettePeak: TimeWindow = TimeWindow(),
    val overallPeak: TimeWindow = TimeWindow(),
    val description: String = ""
)
