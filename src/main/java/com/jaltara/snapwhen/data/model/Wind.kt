package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 风况信息
 */
@Serializable
data class Wind(
    val windSpeed: Double = 0.0,
    val windGusts: Double? = null,
    val windDirection: Double = 0.0,
    val windDirectionDesc: String = "",
    val windScale: Double? = null,
    val windLevel: String? = null,
    val windowImpactDesc: String? = null,
    val advice: String? = null
)
