package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 时间分段分析：一段时间内的轨迹 */
@Serializable
data class StatsTimePeriod(
    /** 总记录数 */
    val totalShoots: Int = 0,
    /** 被排除的无坐标记录数 */
    val excludedNoCoord: Int = 0,
    /** 轨迹列表 */
    val tracks: List<StatsTimeTrack> = emptyList()
)
