package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 单柱活跃度 */
@Serializable
data class StatsActivityBar(
    val label: String = "",
    val count: Int = 0,
    val level: Int = 0
)
