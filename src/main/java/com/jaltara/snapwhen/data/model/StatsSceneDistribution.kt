package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

//场景分布图
@Serializable
data class StatsSceneDistribution(
    val totalShoots: Int = 0,
    val tracks: List<StatsSceneTrack> = emptyList()
)
