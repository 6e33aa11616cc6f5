/*
 * Holds one serializable set of near-ground clarity readings and scores; defaults let fields
 * missing from input still decode.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Only the nullable fields can show absence; other numbers default to zero.
 */
@Serializable
data class NearGroundClarity(
    val relativeHumidity: Double = 0.0,
    val dewPointSpread: Double = 0.0,
    val effectiveAod: Double = 0.0,
    val aod: Double? = null,
    val hygroscopicGrowthFactor: Double? = null,
    val visibilityKm: Double = 0.0,
    val clarityScore: Double = 0.0,
    val hazeVerdict: String = "",
    val description: String? = null
)
