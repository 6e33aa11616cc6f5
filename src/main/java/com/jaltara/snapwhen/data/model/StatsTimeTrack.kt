/*
 * Serializable track with a total and its segments; absent fields decode to empty or zero
 * defaults.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsTimeTrack(val track: String = "", val total: Int = 0, val segments: List<StatsTimeSegment> = emptyList())
