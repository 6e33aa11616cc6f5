package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 拍摄地点推荐结果
 */
@Serializable
data class LocationRecommendation(
    val name: String = "",
    val address: String = "",
    val distanceMeters: Double = 0.0,
    val score: Double = 0.0,
    val reason: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    // 拍摄可行性判断
    val westBlockingAngle: Double? = null,
    val sunsetAngle: Double? = null,
    val westOpen: Boolean? = null,
    val westBlocked: Boolean? = null,
    val locationType: String? = null,
    val locationTypeLabel: String? = null,
    val typePriority: Double? = null,
)
