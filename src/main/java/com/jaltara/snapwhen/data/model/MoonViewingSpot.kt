package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 촬영 추천 스팟
 */
@Serializable
data class MoonViewingSpot(
    val name: String = "",
    val address: String? = null,
    val distanceMeters: Double? = null,
    val score: Double? = null,
    val bortleScale: Double? = null,
    val opennessScore: Double? = null,
    val reason: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationTypeLabel: String? = null
)
