package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 统计图分享数据包。
 */
@Serializable
data class StatsShare(
    val title: String = "",
    val titleKind: String = "",
    val summary: String = "",
    val themeCode: String = "",
    val themeName: String = "",
    val periodText: String = "",
    val mainNumber: Double = 0.0,
    val mainUnit: String = "",
    val mainDeltaText: String = "",
    val dataPoints: List<StatsSharePoint> = emptyList(),
    val highlights: List<StatsShareHighlight>? = null,
    val dualText: String = "",
    val brandSlogan: String = ""
)
