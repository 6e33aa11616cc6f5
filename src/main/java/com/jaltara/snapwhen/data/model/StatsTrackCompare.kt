/*
 * Pairs the sunset and sunrise brief stats under fixed serialized keys; a missing key decodes to
 * an empty default brief.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StatsTrackCompare(
    @SerialName("sunset") val sunset: StatsTrackBrief = StatsTrackBrief(),
    @SerialName("sunrise") val sunrise: StatsTrackBrief = StatsTrackBrief(),
)
