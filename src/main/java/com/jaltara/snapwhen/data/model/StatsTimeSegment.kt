package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 时段分布条目 */
@Serializable
data class StatsTimeSegment(
    val code: String = "",
    val label: String = "",
    val count: Int = 0,
    val percent: Double = 0.0
)
