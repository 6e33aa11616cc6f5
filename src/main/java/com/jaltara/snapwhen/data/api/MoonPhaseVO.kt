package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

/** 月相信息实体（/moon/phase） */
@Serializable
data class MoonPhaseVO(
    val phaseNameCn: String = "",
    val phaseName: String = "",
    val illumination: Double = 0.0,
    val moonAge: Double = 0.0,
    val moonrise: String? = null,
    val moonTransit: String? = null,
    val moonset: String? = null,
)
