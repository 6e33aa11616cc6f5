package com.jaltara.snapwhen.domain.util

/** 月相状态（计算结果） */
data class MoonPhaseState(
    val phaseNameCn: String,
    val phaseName: String,
    val phaseIndex: Int,
    val illumination: Double,
    val moonAge: Double,
    val waxing: Boolean,
)
