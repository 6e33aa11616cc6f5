package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 某任务类型简要统计 */
@Serializable
data class StatsTrackBrief(
    val count: Int = 0,
    val photoRate: Double = 0.0,
    val avgScore: Double = 0.0,
    val hasData: Boolean = false,
)
