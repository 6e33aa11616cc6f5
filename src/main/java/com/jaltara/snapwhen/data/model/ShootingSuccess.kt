/*
 * Serializable result holding a success rate, cloud-occlusion risk and advice; every field has a
 * default, so decoding succeeds when keys are missing.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ShootingSuccess(
    val successRate: Double = 0.0,             // 拍摄成功率
    val cloudOcclusionRisk: String = "",       // 云层遮挡风险等级
    val cloudOcclusionDesc: String = "",       // 风险描述
    val occlusionProbability: Double = 0.0,    // 遮挡概率
    val advice: String = ""                    // 拍摄建议
)
