package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

// ===== Backend API Models =====

@Serializable data class EvaluateResultVO(
    val data: SunsetEvaluateResult = SunsetEvaluateResult(),
    val recordId: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
