package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 云层分析：高/中/低云与总云量（百分比），verdict 为后端的一句结论 */
@Serializable
data class CloudAnalysis(
    val high: Double = 0.0,
    val mid: Double = 0.0,
    val low: Double = 0.0,
    val total: Double = 0.0,
    val verdict: String? = null,
)
