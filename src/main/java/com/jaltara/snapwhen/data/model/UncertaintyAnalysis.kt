package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 不确定性分析对象
 */
@Serializable
data class UncertaintyAnalysis(
    val probabilityLower: Double? = null, // 概率范围下限
    val probabilityUpper: Double? = null, // 概率范围上限
    val confidenceScore: Double? = null, // 分析置信度评分
    val confidenceLevel: String? = null, // 置信度等级
    val riskLevel: String? = null, // 风险等级
    val uncertaintySources: List<String>? = null, // 不确定性来源
    val recommendation: String? = null // 基于不确定性的建议
)
